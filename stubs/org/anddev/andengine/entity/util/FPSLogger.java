// Stand-in for AndEngine's FPSLogger. The stand-in engine draws no frames, so there is nothing to
// log. Not the real library.
package org.anddev.andengine.entity.util;

public class FPSLogger {
}
