/*
 * A player-steered aimer that draws a dotted aim line and fires Shot objects along it. The length
 * of that line, stepScale steps of offsets[dir], is set by checkHits: with no shot active, it lays
 * one hit box per step and cuts the line at the first box touching a target. With a shot active,
 * checkHits damages every target inside the shot's hit area and credits the score to the owning
 * GameSession. tick advances the shot and drops it once it reports state 3, and the cast methods
 * build the next shot from the current stepScale, so checkHits should run before casting.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.valroto.fisher.GameSession;
import com.valroto.fisher.LevelData;
import com.valroto.fisher.Progress;

public final class Hook extends MovingObject {
   /**
    * Step boxes as {x, y, width, height} in screen coordinates, rebuilt by checkHits each time it
    * runs with no shot active, one entry per step from the hook outward.
    */
   private Vector hitPoints = new Vector();
   // sprite frame for each direction
   private static final byte[] DIRECTION_FRAMES;
   // direction for each input key
   private static final byte[] KEY_DIRECTIONS;
   /**
    * Number of offset steps the aim line reaches; the tip is at x + offsets[dir][0] * stepScale,
    * the same for y.
    */
   private int stepScale = 5;
   /**
    * Row index into LevelData.cannonStats, which supplies range [0], damage [1] and cost [3].
    */
   private int stage = 0;
   private int budget = 0;
   /**
    * Null while aiming; holds the fired shot until tick sees it finish.
    */
   private Shot activeShot;
   private GameSession owner = null;

   static {
      byte[] frames = new byte[8];
      frames[1] = 1;
      frames[2] = 2;
      frames[3] = 3;
      frames[4] = 4;
      frames[5] = 5;
      frames[6] = 6;
      frames[7] = 7;
      DIRECTION_FRAMES = frames;
      // Indexed directly by key code, so turnTo needs a key from 0 to 9 or the lookup throws
      // ArrayIndexOutOfBoundsException.
      byte[] directions = new byte[10];
      directions[1] = 7;
      directions[3] = 1;
      directions[4] = 6;
      directions[6] = 2;
      directions[7] = 5;
      directions[8] = 4;
      directions[9] = 3;
      KEY_DIRECTIONS = directions;
   }

   public Hook(GameSession owner) {
      this.owner = owner;
      Image image = GameUtil.loadImage("/firsh.png");
      this.frameHeight = image.getHeight();
      // The sprite sheet is one row of eight equal frames, one per direction.
      this.frameWidth = image.getWidth() / 8;
      if(this.hitSize == null) {
         this.hitSize = new int[4];
      }

      // Only width and height are set; the first two slots are left at 0.
      this.hitSize[2] = 10;
      this.hitSize[3] = 10;
   }

   public final void reset() {
      this.x = (DisplayInfo.getInstance().getWidth() >> 1) - 30;
      this.y = 180;
      this.dir = 0;
      this.setFrame(DIRECTION_FRAMES[this.dir]);
   }

   /**
    * The first press of a new direction only turns the sprite; pressing the same direction again
    * moves one offset step.
    */
   public final void turnTo(int key) {
      if(this.dir != KEY_DIRECTIONS[key]) {
         this.setFrame(DIRECTION_FRAMES[KEY_DIRECTIONS[key]]);
         this.dir = KEY_DIRECTIONS[key];
      } else {
         this.x += this.offsets[this.dir][0];
         this.y += this.offsets[this.dir][1];
         // Keeps x within 10..290 and y within 10..340; a move that would put x at 4 leaves it at
         // 10.
         if(this.x - 10 < 0) {
            this.x = 10;
         } else if(this.x > 290) {
            this.x = 290;
         }

         if(this.y - 10 < 0) {
            this.y = 10;
         } else if(this.y > 340) {
            this.y = 340;
         }
      }

   }

   public final int getX() {
      return this.x;
   }

   public final int getTipX() {
      // For example, an offset of 4 with stepScale 5 puts the tip 20 pixels from x.
      return this.x + this.offsets[this.dir][0] * this.stepScale;
   }

   public final int getTipY() {
      return this.y + this.offsets[this.dir][1] * this.stepScale;
   }

   public final void paint(Graphics graphics) {
      int screenX = this.x - Camera.x;
      int screenY = this.y - Camera.y;
      // While aiming, the dotted line and the ring at its tip show the current reach; once a shot
      // is active, the shot draws itself in their place.
      if(this.activeShot == null) {
         graphics.setColor(16711680);
         graphics.setStrokeStyle(Graphics.DOTTED);
         graphics.drawLine(screenX, screenY, screenX + this.offsets[this.dir][0] * this.stepScale, screenY + this.offsets[this.dir][1] * this.stepScale);
         // Restored so later drawing on the shared Graphics is solid.
         graphics.setStrokeStyle(Graphics.SOLID);
         byte size;
         // The ring size is picked again on every paint, so it alternates between 6 and 10 from
         // frame to frame.
         if(GameUtil.randomInt(0, 1) == 1) {
            size = 6;
         } else {
            size = 10;
         }

         graphics.drawRoundRect(screenX + this.offsets[this.dir][0] * this.stepScale - size / 2, screenY + this.offsets[this.dir][1] * this.stepScale - size / 2, size, size, size, size);
      } else {
         this.activeShot.paint(graphics);
      }

      // Drawn last so the sprite stays on top of the line or shot.
      GameUtil.drawRegion(graphics, GameUtil.loadImage("/firsh.png"), this.frameWidth * this.getFrame(), 0, this.frameWidth, this.frameHeight, 0, screenX, screenY, 3);
   }

   public final int getY() {
      return this.y;
   }

   public final void tick() {
      if(this.activeShot != null) {
         this.activeShot.update();
         if(this.activeShot.getState() == 3) {
            this.activeShot = null;
         }
      }

   }

   /**
    * Each call with no shot active first resets stepScale to the stage maximum, so the line can
    * grow back once a target leaves its path.
    */
   public final void checkHits(Vector targets) {
      int index;
      if(this.activeShot == null) {
         this.stepScale = LevelData.cannonStats[this.stage][0];
         if(this.activeShot == null) {
            this.hitPoints.removeAllElements();

            // Step 0 sits on the hook itself, and the last step sits one offset short of the tip.
            for(int step = 0; step < this.stepScale; ++step) {
               int[] rect = new int[4];
               rect[2] = this.hitSize[2];
               rect[3] = this.hitSize[3];
               // The frame decides how the 10x10 box is placed around the step point: shifted left
               // by its full width, half of it or not at all, and up by its full height, half of
               // it or not at all.
               switch(DIRECTION_FRAMES[this.dir]) {
               case 0:
                  rect[0] = this.x - Camera.x + this.offsets[this.dir][0] * step - this.hitSize[2] / 2;
                  rect[1] = this.y - Camera.y + this.offsets[this.dir][1] * step - this.hitSize[3];
                  break;
               case 1:
                  rect[0] = this.x - Camera.x + this.offsets[this.dir][0] * step;
                  rect[1] = this.y - Camera.y + this.offsets[this.dir][1] * step - this.hitSize[3];
                  break;
               case 2:
                  rect[0] = this.x - Camera.x + this.offsets[this.dir][0] * step;
                  rect[1] = this.y - Camera.y + this.offsets[this.dir][1] * step - this.hitSize[3] / 2;
                  break;
               case 3:
                  rect[0] = this.x - Camera.x + this.offsets[this.dir][0] * step;
                  rect[1] = this.y - Camera.y + this.offsets[this.dir][1] * step;
                  break;
               case 4:
                  rect[0] = this.x - Camera.x + this.offsets[this.dir][0] * step - this.hitSize[2] / 2;
                  rect[1] = this.y - Camera.y + this.offsets[this.dir][1] * step;
                  break;
               case 5:
                  rect[0] = this.x - Camera.x + this.offsets[this.dir][0] * step - this.hitSize[2];
                  rect[1] = this.y - Camera.y + this.offsets[this.dir][1] * step;
                  break;
               case 6:
                  rect[0] = this.x - Camera.x + this.offsets[this.dir][0] * step - this.hitSize[2];
                  rect[1] = this.y - Camera.y + this.offsets[this.dir][1] * step - this.hitSize[3] / 2;
                  break;
               case 7:
                  rect[0] = this.x - Camera.x + this.offsets[this.dir][0] * step - this.hitSize[2];
                  rect[1] = this.y - Camera.y + this.offsets[this.dir][1] * step - this.hitSize[3];
               }

               this.hitPoints.addElement(rect);
            }
         }

         if(this.hitPoints != null && this.hitPoints.size() != 0 && targets != null && targets.size() != 0) {
            // shorten the line to the first point that touches a target
            for(index = 0; index < this.hitPoints.size(); ++index) {
               int[] point = (int[])this.hitPoints.elementAt(index);
               Enumeration elements = targets.elements();

               while(elements.hasMoreElements()) {
                  if(GameUtil.intersects(point, ((HitTarget)elements.nextElement()).getBounds())) {
                     this.stepScale = index + 1;
                     return;
                  }
               }
            }
         }
      } else {
         int[] shotArea = this.activeShot.getHitArea();
         if(shotArea != null) {
            HitTarget target = null;
            // Shot type 0 uses the stage damage; types 1 and 2 take fixed values from
            // LevelData.shotDamage.
            int damage = LevelData.cannonStats[this.stage][1];
            if(this.activeShot.getType() == 1) {
               damage = LevelData.shotDamage[0];
            } else if(this.activeShot.getType() == 2) {
               damage = LevelData.shotDamage[1];
            }

            for(index = 0; index < targets.size(); ++index) {
               target = (HitTarget)targets.elementAt(index);
               if(target.isFinished()) {
                  targets.removeElement(target);
                  // Removing shifts the next target into this slot, so the index steps back to
                  // test it.
                  --index;
               } else {
                  int gained;
                  // Score is added only when applyDamage reports a positive gain.
                  if(GameUtil.intersects(shotArea, target.area) && (gained = target.applyDamage(damage)) > 0) {
                     target.onHit();
                     this.owner.addScore(gained);
                  }
               }
            }
         }
      }

   }

   public final int getStage() {
      return this.stage;
   }

   public final int getBudget() {
      return this.budget;
   }

   public final void setBudget(int budget) {
      this.budget = budget;
   }

   /**
    * Charges only when no shot is in flight. If the cost is above the budget, the method returns
    * false and the budget is unchanged; with a budget of 12 and a cost of 5, 7 remains. When a
    * shot is already active, nothing happens and the method returns true.
    */
   public final boolean castPaid() {
      if(this.activeShot == null) {
         if(LevelData.cannonStats[this.stage][3] > this.budget) {
            return false;
         }

         this.budget -= LevelData.cannonStats[this.stage][3];
         this.activeShot = new Shot(0);
         this.activeShot.setFrame(this.getFrame());
         int startX = this.x - Camera.x;
         int startY = this.y - Camera.y;
         this.activeShot.setStart(startX, startY);
         // The end point is the tip computed from the stepScale left by the last checkHits.
         this.activeShot.setEnd(startX + this.offsets[this.dir][0] * this.stepScale, startY + this.offsets[this.dir][1] * this.stepScale);
      }

      return true;
   }

   /**
    * Replaces any active shot without checking or charging the budget.
    */
   public final boolean castMedium() {
      this.activeShot = new Shot(1);
      this.activeShot.setFrame(this.getFrame());
      int startX = this.x - Camera.x;
      int startY = this.y - Camera.y;
      this.activeShot.setStart(startX, startY);
      this.activeShot.setEnd(startX + this.offsets[this.dir][0] * this.stepScale, startY + this.offsets[this.dir][1] * this.stepScale);
      return true;
   }

   public final boolean castHeavy() {
      this.activeShot = new Shot(2);
      this.activeShot.setFrame(this.getFrame());
      int startX = this.x - Camera.x;
      int startY = this.y - Camera.y;
      this.activeShot.setStart(startX, startY);
      this.activeShot.setEnd(startX + this.offsets[this.dir][0] * this.stepScale, startY + this.offsets[this.dir][1] * this.stepScale);
      return true;
   }

   public final void nextStage() {
      // Wraps to stage 0 after the last row. Locked stages, whose state is 0, are skipped by
      // recursing, so at least one stage must be unlocked for the recursion to stop.
      this.stage = (this.stage + 1) % LevelData.cannonStats.length;
      // skip stages that are not unlocked
      if(Progress.getInstance().getCannonStates()[this.stage] == 0) {
         this.nextStage();
      } else {
         // The reach resets to the new stage's full range until checkHits next shortens it.
         this.stepScale = LevelData.cannonStats[this.stage][0];
      }
   }
}
