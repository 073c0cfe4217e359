/**
 * Frame range and sheet row for one animation. Defaults: step 2, open (looping) on.
 */
public class AnimState {
   public int row;
   public int start;
   public int end;
   public int step;
   /**
    * Starts at 0 in every instance; the constructor does not set it.
    */
   public int endEvent = 0;
   public boolean open;

   public AnimState() {
      this.end = 0;
      this.start = 0;
      this.row = 0;
      this.step = 2;
      this.open = true;
   }
}
