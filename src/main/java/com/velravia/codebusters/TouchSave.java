/*
 * Records touch positions from Android motion events so callers can read them back through the
 * accessors. saveTouch latches the first view-relative and screen coordinates after a resetTouch,
 * and ignores later events until the next reset. saveBothTouch stores screen positions for two
 * pointers, using the static helpers to map the second pointer's view coordinates onto the screen.
 */
package com.velravia.codebusters;

import android.view.MotionEvent;

public class TouchSave {
   
   /**
    * A value of -1 marks an unset position; saveTouch writes a pair only while both of its
    * coordinates are negative.
    */
   private int touchY=-1;
   private int touchX=-1;
   private int rawTouchY=-1;
   private int rawTouchX=-1;
   private float oldTouchX=-1;
   private float oldTouchY=-1;
   private float oldTouchRawX=-1;
   private float oldTouchRawY=-1;
   
   
   protected void saveTouch(MotionEvent event) {
      if(touchY<0&&touchX<0){
         setTouchY((int)event.getY());
         setTouchX((int)event.getX());
      }
      if(getRawTouchY()<0&&getRawTouchX()<0){
         setRawTouchY((int)event.getRawY());
         setRawTouchX((int)event.getRawX());
      }
   }
   protected void resetTouch(){
      this.setTouchX(-1);
      this.setTouchY(-1);
      this.setRawTouchX(-1);
      this.setRawTouchY(-1);
   }
   /**
    * Pointer index 1 is read, so the event must carry a second pointer; the old X/Y fields get the
    * primary pointer's screen position.
    */
   protected void saveBothTouch(MotionEvent event) {
      setOldTouchX(event.getRawX());
      setOldTouchY(event.getRawY());
      setOldTouchRawX(getRawX(event,1));
      setOldTouchRawY(getRawY(event,1));
   }
   
   public int getRawTouchX() {
      return rawTouchX;
   }
   public void setRawTouchX(int rawTouchX) {
      this.rawTouchX = rawTouchX;
   }
   public int getRawTouchY() {
      return rawTouchY;
   }
   public void setRawTouchY(int rawTouchY) {
      this.rawTouchY = rawTouchY;
   }
   public int getTouchY() {
      return touchY;
   }

   public void setTouchY(int touchY) {
      this.touchY = touchY;
   }
   public int getTouchX() {
      return touchX;
   }
   public void setTouchX(int touchX) {
      this.touchX = touchX;
   }
   public float getOldTouchX() {
      return oldTouchX;
   }
   public void setOldTouchX(float oldTouchX) {
      this.oldTouchX = oldTouchX;
   }
   public float getOldTouchY() {
      return oldTouchY;
   }
   public void setOldTouchY(float oldTouchY) {
      this.oldTouchY = oldTouchY;
   }
   public float getOldTouchRawX() {
      return oldTouchRawX;
   }
   public void setOldTouchRawX(float oldTouchRawX) {
      this.oldTouchRawX = oldTouchRawX;
   }
   public float getOldTouchRawY() {
      return oldTouchRawY;
   }
   public void setOldTouchRawY(float oldTouchRawY) {
      this.oldTouchRawY = oldTouchRawY;
   }
   
   /**
    * Shifts a pointer by the primary pointer's screen-minus-view offset, so raw 300, view 100 and
    * a pointer at view 50 give 250.
    */
   protected static float getRawX(MotionEvent motionEvent, int pointerIndex) { 
      float offset = motionEvent.getRawX() - motionEvent.getX();
      return motionEvent.getX(pointerIndex) + offset; 
   }


   protected static float getRawY(MotionEvent motionEvent, int pointerIndex) {
       float offset = motionEvent.getRawY() - motionEvent.getY(); 
       return motionEvent.getY(pointerIndex) + offset; 
   }
   
}
