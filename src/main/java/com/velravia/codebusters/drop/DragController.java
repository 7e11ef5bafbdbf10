package com.velravia.codebusters.drop;

/**
 * The object a DragSource is told to use when a drag starts. Nothing in the game drags yet, so it
 * has no members.
 */
public class DragController {
}
