/*
 * Runs one wave of enemy actors: it places them on a grid off one screen edge, steers and moves
 * them, draws them, and resolves hits from player shots, bombs and ship contact, plus the bonus
 * the last actor drops. animate sets every actor's frame size and a stage speed from the wave
 * type, then calls assignBehavior to turn each actor's move code into a velocity, then moves,
 * flashes or explodes each actor by its actorState. collideWithShots, hitByBomb and
 * checkHeroCollision only set actorState to 2 or 3, and animate later advances those states. The
 * counter frame is shared by explosions and the bonus marker drawn by paintMarker.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class EnemyWave2
{
  /**
   * Grid spacing in pixels; the constructor turns each digit of its columns and rows numbers into
   * a position by multiplying by these.
   */
  int cellWidth;
  int cellHeight;
  /**
   * One entry per actor, count long; the last entry alone carries the wave's bonus position and
   * pickup state.
   */
  EnemyWave[] actors;
  /**
   * One row per wave type 0 to 10, read by animate as source x, source y, width and height within
   * EnemyWave.img_ENEMY1; rows 0 and 1 are identical.
   */
  static int[][] frameBounds = 
  {
    {
      138, 155, 31, 23
    },
    {
      138, 155, 31, 23
    },
    {
      227, 46, 29, 25
    },
    {
      79, 69, 23, 26
    },
    {
      170, 155, 27, 19
    },
    {
      114, 155, 23, 20
    },
    {
      0, 99, 114, 76
    },
    {
      196, 0, 45, 37
    },
    {
      79, 0, 118, 69
    },
    {
      112, 68, 117, 87
    },
    {
      0, 175, 91, 39
    }
  };
  /**
   * Drives the random choices in behaviours 1 and 5: which actor homes, and which way the wave
   * sidesteps.
   */
  Random random;
  /**
   * Behaviour 5's current sidestep, used directly as a move code (0 left, 1 right); -1 means none
   * is chosen.
   */
  int pattern;
  /**
   * Behaviour 5's step counter; the value 17 means a new sidestep may be chosen.
   */
  int patternStep;
  GameCanvas canvas;
  /**
   * Index into both the explosion and the marker sequences; both have six entries, and the counter
   * wraps to 0 after index 5, so it stays in range for either.
   */
  byte frame;
  boolean active;
  boolean halted;
  /**
   * Set by checkBonusPickup when a bonus is collected; cleared by paintMarker after the last
   * marker frame.
   */
  boolean animating;
  byte nextFrame;
  byte stage;
  // Splits a number into its decimal digits, most significant first.
  static int[] splitDigits(int value)
  {
    // For example 407 gives {4, 0, 7}. Values of 10000 or more keep all their leading digits in
    // the first entry (12345 gives {12, 3, 4, 5}); values below 10, including negative ones, come
    // back as a single entry.
    int[] digits;
    if (value >= 1000) {
      digits = new int[4];
      // Traced for 1234: 1234 / 1000 = 1, 234 / 100 = 2, 34 / 10 = 3, 4 % 10 = 4.
      digits[0] = (value / 1000);
      digits[1] = (value % 1000 / 100);
      digits[2] = (value % 1000 % 100 / 10);
      digits[3] = (value % 1000 % 100 % 10);
    } else if ((value >= 100) && (value < 1000)) {
      digits = new int[3];
      digits[0] = (value / 100);
      digits[1] = (value % 100 / 10);
      digits[2] = (value % 100 % 10 / 1);
    } else if ((value >= 10) && (value < 100)) {
      digits = new int[2];
      digits[0] = (value / 10);
      digits[1] = (value % 10 / 1);
    } else
    {
      digits = new int[1];
      digits[0] = value;
    }
    return digits;
  }
  
  byte phase = 0;
  byte mode = 0;
  
  /**
   * Builds one wave. Each decimal digit of columns and rows gives one actor's column and row, so
   * count must not exceed the digit count of either number. Only sides 0, 1 and 2 create an
   * actor.
   */
  public EnemyWave2(int columns, int rows, int type, int count, int side, GameCanvas canvas, int behavior, int bulletCount, int bulletPattern, int bonus) {
    cellWidth = 30;
    cellHeight = 30;
    active = true;
    nextFrame = 0;
    halted = false;
    random = new Random();
    // With patternStep at 17 and pattern at -1, behaviour 5 chooses a sidestep as soon as the
    // first actor is below y 5.
    patternStep = 17;
    pattern = -1;
    animating = false;
    
    actors = new EnemyWave[count];
    this.canvas = canvas;
    
    for (int i = 0; i < count; i++)
    {
      if (side == 0)
      {
        // A digit d gives a cell offset of (d - 1) * 30. For example, with side 0 and columns
        // 123, the actors start at x = 0, -30 and -60, staggered off the left edge. A rows digit
        // of 2 gives y = 31.
        actors[i] = new EnemyWave((splitDigits(columns)[i] - 1) * -cellWidth, (splitDigits(rows)[i] - 1) * cellHeight + 1, type, side, behavior, bulletCount, bulletPattern, bonus);
      }
      else if (side == 1)
      {
        // Side 1 mirrors side 0 past the right edge: a digit of 1 puts the actor at screenWidth
        // exactly, and each higher digit puts it another 30 px right, so columns 12 gives
        // screenWidth and screenWidth + 30.
        actors[i] = new EnemyWave(GameCanvas.screenWidth + (splitDigits(columns)[i] - 1) * cellWidth, (splitDigits(rows)[i] - 1) * cellHeight + 1, type, side, behavior, bulletCount, bulletPattern, bonus);
      }
      else if (side == 2)
      {
        // Side 2 stacks actors above the top edge: x is (d - 1) * 30 + 1, and y is (d - 1) * -30,
        // so rows 13 gives y = 0 and y = -60.
        actors[i] = new EnemyWave((splitDigits(columns)[i] - 1) * cellWidth + 1, (splitDigits(rows)[i] - 1) * -cellHeight, type, side, behavior, bulletCount, bulletPattern, bonus);
      }
      
      // Each actor starts in state 1 (moving). In animate, actorState 0 means gone, 2 means a
      // one-frame hit flash and 3 means exploding.
      actors[i].actorState = 1;
    }
  }
  
  // Each projectile's hit-box width, height and damage, refilled by every collideWithShots call.
  int[][] hitBoxes = new int[GameCanvas.maxProjectiles][3];
  
  /**
   * Projectile rows are read as x, y, live flag (1 = live), weapon kind and weapon level. The kind
   * and level choose the hit-box size and the damage (1 to 3) taken from an actor's hitPoints.
   */
  void collideWithShots() {
    // These carry over between loop passes: a projectile whose kind is not 0 to 2, or whose level
    // is not 0 to 5, reuses the previous projectile's size and damage, and slot 0 in that case
    // gets 0, 0, 0.
    int collisionW = 0;
    int collisionH = 0;
    int damage = 0;
    
    // First pass: one hit box per projectile slot, live or not, stored in hitBoxes, which needs at
    // least projectiles.length rows.
    for (int i = 0; i < canvas.projectiles.length; i++)
    {
      // Kind 0 scales the size of spriteRects row 6, kind 1 scales row 4, and kind 2 uses rows 13
      // to 15.
      switch (canvas.projectiles[i][3])
      {
      case 0: 
        switch (canvas.projectiles[i][4])
        {
        case 0: 
          collisionW = GameCanvas.spriteRects[6][2];
          collisionH = GameCanvas.spriteRects[6][3];
          damage = 1;
          break;
        case 1: 
          collisionW = GameCanvas.spriteRects[6][2] * 2;
          collisionH = GameCanvas.spriteRects[6][3];
          damage = 1;
          break;
        case 2: 
          collisionW = GameCanvas.spriteRects[6][2];
          collisionH = GameCanvas.spriteRects[6][3];
          damage = 2;
          break;
        case 3: 
          // At levels 3 and 4, slots 10 to 19 get the other width from the remaining slots: at
          // level 3 slot 12 is double width and slot 5 single; at level 4 this is reversed.
          if ((i >= 10) && (i <= 19)) {
            collisionW = GameCanvas.spriteRects[6][2] * 2;
          } else {
            collisionW = GameCanvas.spriteRects[6][2];
          }
          collisionH = GameCanvas.spriteRects[6][3];
          damage = 2;
          break;
        case 4: 
          if ((i >= 10) && (i <= 19)) {
            collisionW = GameCanvas.spriteRects[6][2];
          } else {
            collisionW = GameCanvas.spriteRects[6][2] * 2;
          }
          collisionH = GameCanvas.spriteRects[6][3];
          damage = 3;
          break;
        case 5: 
          collisionW = GameCanvas.spriteRects[6][2] * 2;
          collisionH = GameCanvas.spriteRects[6][3];
          damage = 3;
        }
        break;
      case 1: 
        switch (canvas.projectiles[i][4])
        {
        case 0: 
          // For kind 1 the width grows with level as 2, 3, 3, 4, 4 and 5 times the base width,
          // while the height stays at the base height.
          collisionW = GameCanvas.spriteRects[4][2] * 2;
          collisionH = GameCanvas.spriteRects[4][3];
          damage = 1;
          break;
        case 1: 
          collisionW = GameCanvas.spriteRects[4][2] * 3;
          collisionH = GameCanvas.spriteRects[4][3];
          damage = 1;
          break;
        case 2: 
          collisionW = GameCanvas.spriteRects[4][2] * 3;
          collisionH = GameCanvas.spriteRects[4][3];
          damage = 2;
          break;
        case 3: 
          collisionW = GameCanvas.spriteRects[4][2] * 4;
          collisionH = GameCanvas.spriteRects[4][3];
          damage = 2;
          break;
        case 4: 
          collisionW = GameCanvas.spriteRects[4][2] * 4;
          collisionH = GameCanvas.spriteRects[4][3];
          damage = 3;
          break;
        case 5: 
          collisionW = GameCanvas.spriteRects[4][2] * 5;
          collisionH = GameCanvas.spriteRects[4][3];
          damage = 3;
        }
        break;
      case 2: 
        switch (canvas.projectiles[i][4])
        {
        case 0: 
          collisionW = GameCanvas.spriteRects[13][2];
          collisionH = GameCanvas.spriteRects[13][3];
          damage = 1;
          break;
        case 1: 
          collisionW = GameCanvas.spriteRects[13][2] * 2;
          collisionH = GameCanvas.spriteRects[13][3];
          damage = 1;
          break;
        case 2: 
          collisionW = GameCanvas.spriteRects[14][2];
          collisionH = GameCanvas.spriteRects[14][3];
          damage = 1;
          break;
        case 3: 
          collisionW = GameCanvas.spriteRects[15][2];
          collisionH = GameCanvas.spriteRects[15][3];
          damage = 2;
          break;
        case 4: 
          // Levels 4 and 5 widen the row 15 box by two or four widths of row 13.
          collisionW = (GameCanvas.spriteRects[15][2] + GameCanvas.spriteRects[13][2] * 2);
          collisionH = GameCanvas.spriteRects[15][3];
          damage = 2;
          break;
        case 5: 
          collisionW = (GameCanvas.spriteRects[15][2] + GameCanvas.spriteRects[13][2] * 4);
          collisionH = GameCanvas.spriteRects[15][3];
          damage = 3;
        }
        break;
      }
      hitBoxes[i][0] = collisionW;hitBoxes[i][1] = collisionH;hitBoxes[i][2] = damage;
    }
    // Second pass: each projectile slot is tested against every actor in array order.
    for (byte j = 0; j < canvas.projectiles.length; j = (byte)(j + 1))
    {
      // Reloaded for every projectile, because the type 6 override below writes into damage.
      collisionW = hitBoxes[j][0];collisionH = hitBoxes[j][1];damage = hitBoxes[j][2];
      for (byte actorIndex = 0; actorIndex < actors.length; actorIndex = (byte)(actorIndex + 1))
      {
        // The override stays in damage for the remaining actors tested against this projectile,
        // until the next projectile reloads it.
        if ((actors[actorIndex].type == 6) && (GameCanvas.weaponLevels[GameCanvas.weaponType] > 3)) {
          damage = 2;
        }
        
        // Types 6 and 8 use fixed boxes starting at x, x + 30 and x + 81, together 111 px wide,
        // instead of frameWidth and frameHeight.
        if ((actors[actorIndex].type == 6) || (actors[actorIndex].type == 8)) {
          if ((actors[actorIndex].actorState != 0) && (canvas.projectiles[j][2] == 1))
          {
            // Only actors whose top-left corner lies strictly inside the screen can be hit; an
            // actor at x = 0 cannot.
            if ((actors[actorIndex].x > 0) && (actors[actorIndex].x < GameCanvas.screenWidth) && (actors[actorIndex].y > 0) && (actors[actorIndex].y < GameCanvas.screenHeight)) {
              // Large actors are hit-tested as three side-by-side boxes
              if ((GameCanvas.rectsOverlap(canvas.projectiles[j][0], canvas.projectiles[j][1], collisionW, collisionH, actors[actorIndex].x, actors[actorIndex].y, 30, 75)) || (GameCanvas.rectsOverlap(canvas.projectiles[j][0], canvas.projectiles[j][1], collisionW, collisionH, actors[actorIndex].x + 30, actors[actorIndex].y, 51, 52)) || (GameCanvas.rectsOverlap(canvas.projectiles[j][0], canvas.projectiles[j][1], collisionW, collisionH, actors[actorIndex].x + 30 + 51, actors[actorIndex].y, 30, 75)))
              {
                // hitX and hitY are where animate draws the hit flash in state 2.
                actors[actorIndex].hitX = canvas.projectiles[j][0];
                actors[actorIndex].hitY = canvas.projectiles[j][1];
                // Moving the shot to 999, 999 and clearing its live flag stops it from hitting any
                // later actor in this loop.
                canvas.projectiles[j][1] = 999;
                canvas.projectiles[j][0] = 999;
                canvas.projectiles[j][2] = 0;
                // An actor with hitPoints 1 or less is destroyed by any hit. Otherwise damage is
                // subtracted. For example, hitPoints 3 hit for 2 leaves 1 and flashes, and the next
                // hit of any size destroys it. A hit larger than the remaining hitPoints sets it to
                // 0 and starts the explosion.
                if (actors[actorIndex].hitPoints > 1) {
                  if (actors[actorIndex].hitPoints >= damage)
                  {
                    actors[actorIndex].hitPoints -= damage;
                    
                    actors[actorIndex].actorState = 2;
                  }
                  else
                  {
                    actors[actorIndex].hitPoints = 0;
                    actors[actorIndex].actorState = 3;
                  }
                } else {
                  actors[actorIndex].hitPoints = 0;
                  actors[actorIndex].actorState = 3;
                }
              }
            }
          }
        } else if ((actors[actorIndex].actorState != 0) && (canvas.projectiles[j][2] == 1)) {
          if ((actors[actorIndex].x > 0) && (actors[actorIndex].x < GameCanvas.screenWidth) && (actors[actorIndex].y > 0) && (actors[actorIndex].y < GameCanvas.screenHeight))
          {
            // frameWidth and frameHeight are set in animate, so animate must run before this test.
            if (GameCanvas.rectsOverlap(canvas.projectiles[j][0], canvas.projectiles[j][1], collisionW, collisionH, actors[actorIndex].x, actors[actorIndex].y, actors[actorIndex].frameWidth, actors[actorIndex].frameHeight))
            {
              // Same hit handling as in the large-actor branch: record the hit point, retire the
              // shot, then apply damage.
              actors[actorIndex].hitX = canvas.projectiles[j][0];
              actors[actorIndex].hitY = canvas.projectiles[j][1];
              canvas.projectiles[j][1] = 999;
              canvas.projectiles[j][0] = 999;
              canvas.projectiles[j][2] = 0;
              if (actors[actorIndex].hitPoints > 1) {
                if (actors[actorIndex].hitPoints >= damage)
                {
                  actors[actorIndex].hitPoints -= damage;
                  
                  actors[actorIndex].actorState = 2;
                }
                else
                {
                  actors[actorIndex].hitPoints = 0;
                  actors[actorIndex].actorState = 3;
                }
              } else {
                actors[actorIndex].hitPoints = 0;
                actors[actorIndex].actorState = 3;
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * abs(0) returns 0.
   */
  static int abs(int value) {
    return value > 0 ? value : -value;
  }
  
  /**
   * Per-axis step counts: each distance divided by speed, truncated and never negative. For target
   * (100, 40), origin (10, 10) and speed 6 this gives {15, 5}; if both come out 0, the result is
   * {3, 3}. speed must not be 0, or the division throws ArithmeticException.
   */
  static int[] computeStep(int targetX, int targetY, int originX, int originY, int speed) {
    int[] vector = new int[2];
    vector[0] = (abs(targetX - originX) / speed);
    vector[1] = (abs(targetY - originY) / speed);
    
    if ((vector[0] == 0) && (vector[1] == 0)) {
      vector[0] = 3;
      vector[1] = 3;
    }
    
    return vector;
  }
  
  // Velocity that heads from the origin towards the target along the dominant axis.
  static int[] computeVelocity(int originX, int originY, int minSpeed, int maxSpeed, int targetX, int targetY) {
    int deltaX = targetX - originX;
    int deltaY = targetY - originY;
    int[] vector = new int[2];
    // On a pure vertical or horizontal line the step is the larger absolute speed and is never
    // negative, whichever way the target lies.
    if (deltaX == 0) {
      vector[0] = 0;
      vector[1] = max(abs(minSpeed), abs(maxSpeed));
      return vector;
    }
    if (deltaY == 0) {
      vector[0] = max(abs(minSpeed), abs(maxSpeed));
      vector[1] = 0;
      return vector;
    }
    // If either speed is 0, both become 6 before the diagonal case is worked out.
    if ((minSpeed == 0) || (maxSpeed == 0)) {
      maxSpeed = 6;
      minSpeed = 6;
    }
    int stepX;
    int stepY;
    // Comparing squared distances picks the longer axis; equal distances take the y branch.
    if (deltaX * deltaX - deltaY * deltaY > 0) {
      stepX = (deltaX > 0 ? max(abs(minSpeed), abs(maxSpeed)) : -max(abs(minSpeed), abs(maxSpeed)));
      
      if (abs(deltaX) < abs(stepX)) {
        deltaX = stepX;
      }
      // The minor step is the minor distance divided by the number of major steps, truncated
      // toward zero. Traced for origin (0, 0), target (60, -20) and speeds 4 and 6: stepX = 6, 60
      // / 6 = 10 steps, stepY = -20 / 10 = -2, giving {6, -2}. When the major distance is shorter
      // than one step, the step count becomes 1.
      stepY = deltaY / abs(deltaX / stepX);
    } else {
      stepY = (deltaY > 0 ? max(abs(minSpeed), abs(maxSpeed)) : -max(abs(minSpeed), abs(maxSpeed)));
      
      if (abs(deltaY) < abs(stepY)) {
        deltaY = stepY;
      }
      // Mirror of the x branch: for target (10, -50) with speed 5, stepY = -5, -50 / -5 gives 10
      // steps, and stepX = 10 / 10 = 1.
      stepX = deltaX / abs(deltaY / stepY);
    }
    vector[0] = stepX;
    vector[1] = stepY;
    
    return vector;
  }
  
  /**
   * Every live on-screen actor takes 5 damage. Actors with hitPoints 5 or less start exploding.
   */
  void hitByBomb() {
    for (byte i = 0; i < actors.length; i = (byte)(i + 1)) {
      if ((actors[i].actorState != 0) && (actors[i].x > 0) && (actors[i].x < GameCanvas.screenWidth) && (actors[i].y > 0) && (actors[i].y < GameCanvas.screenHeight)) {
        if (actors[i].hitPoints > 1) {
          if (actors[i].hitPoints > 5)
          {
            actors[i].hitPoints -= 5;
            
            // hitByBomb leaves hitX and hitY unchanged, so the flash animate draws for this state
            // appears at the last shot's hit point.
            actors[i].actorState = 2;
          }
          else
          {
            actors[i].hitPoints = 0;
            actors[i].actorState = 3;
          }
        } else {
          actors[i].hitPoints = 0;
          actors[i].actorState = 3;
        }
      }
    }
  }
  
  /**
   * Calls resetPhase on every actor, in any state.
   */
  void updateAll() {
    for (byte i = 0; i < actors.length; i = (byte)(i + 1)) {
      actors[i].resetPhase();
    }
  }
  
  /**
   * Only exploding actors of type 6 get resetPhase here.
   */
  void updateSpecial() {
    for (byte i = 0; i < actors.length; i = (byte)(i + 1)) {
      if ((actors[i].type == 6) && 
        (actors[i].actorState == 3)) {
        actors[i].resetPhase();
      }
    }
  }
  
  /**
   * spawnEntities runs only for actors more than 10 px inside the left and right edges and
   * strictly inside the top and bottom edges; drawEntities and drawBulletsAndBombs run for every
   * actor, even one in state 0.
   */
  void paintAll(Graphics g)
  {
    for (byte i = 0; i < actors.length; i = (byte)(i + 1)) {
      if ((actors[i].x > 10) && (actors[i].x < GameCanvas.screenWidth - 10) && (actors[i].y > 0) && (actors[i].y < GameCanvas.screenHeight)) {
        actors[i].spawnEntities(g);
      }
      actors[i].drawEntities(g);
      actors[i].drawBulletsAndBombs(g);
    }
  }
  
  /**
   * type selects both the frameBounds row and the levelTable column, and stageIndex selects the
   * levelTable row. Both velocity axes first get the same table speed; assignBehavior then
   * replaces them by move code.
   */
  void animate(Graphics g, int type, int stageIndex) {
    int frameSrcX = 0;
    int frameSrcY = 0;
    // Six spriteRects rows shown in turn while an actor explodes, indexed by the shared frame
    // counter.
    byte[] explosionFrames = { 11, 12, 24, 25, 26, 27 };
    
    for (byte i = 0; i < actors.length; i = (byte)(i + 1)) {
      // A type outside 0 to 10 leaves the source at 0, 0 and keeps each actor's earlier frame size
      // and velocity.
      switch (type)
      {
      case 0: 
        frameSrcX = frameBounds[0][0];frameSrcY = frameBounds[0][1];
        actors[i].frameWidth = frameBounds[0][2];actors[i].frameHeight = frameBounds[0][3];
        actors[i].velocityX = (actors[i].velocityY = EnemyWave.levelTable[stageIndex][0]);break;
      case 1: 
        frameSrcX = frameBounds[1][0];frameSrcY = frameBounds[1][1];
        actors[i].frameWidth = frameBounds[1][2];actors[i].frameHeight = frameBounds[1][3];
        actors[i].velocityX = (actors[i].velocityY = EnemyWave.levelTable[stageIndex][1]);break;
      case 2: 
        frameSrcX = frameBounds[2][0];frameSrcY = frameBounds[2][1];
        actors[i].frameWidth = frameBounds[2][2];actors[i].frameHeight = frameBounds[2][3];
        actors[i].velocityX = (actors[i].velocityY = EnemyWave.levelTable[stageIndex][2]);break;
      case 3: 
        frameSrcX = frameBounds[3][0];frameSrcY = frameBounds[3][1];
        actors[i].frameWidth = frameBounds[3][2];actors[i].frameHeight = frameBounds[3][3];
        actors[i].velocityX = (actors[i].velocityY = EnemyWave.levelTable[stageIndex][3]);break;
      case 4: 
        frameSrcX = frameBounds[4][0];frameSrcY = frameBounds[4][1];
        actors[i].frameWidth = frameBounds[4][2];actors[i].frameHeight = frameBounds[4][3];
        actors[i].velocityX = (actors[i].velocityY = EnemyWave.levelTable[stageIndex][4]);break;
      case 5: 
        frameSrcX = frameBounds[5][0];frameSrcY = frameBounds[5][1];
        actors[i].frameWidth = frameBounds[5][2];actors[i].frameHeight = frameBounds[5][3];
        actors[i].velocityX = (actors[i].velocityY = EnemyWave.levelTable[stageIndex][5]);break;
      case 6: 
        frameSrcX = frameBounds[6][0];frameSrcY = frameBounds[6][1];
        actors[i].frameWidth = frameBounds[6][2];actors[i].frameHeight = frameBounds[6][3];
        actors[i].velocityX = (actors[i].velocityY = EnemyWave.levelTable[stageIndex][6]);break;
      case 7: 
        frameSrcX = frameBounds[7][0];frameSrcY = frameBounds[7][1];
        actors[i].frameWidth = frameBounds[7][2];actors[i].frameHeight = frameBounds[7][3];
        actors[i].velocityX = (actors[i].velocityY = EnemyWave.levelTable[stageIndex][7]);break;
      case 8: 
        frameSrcX = frameBounds[8][0];frameSrcY = frameBounds[8][1];
        actors[i].frameWidth = frameBounds[8][2];actors[i].frameHeight = frameBounds[8][3];
        actors[i].velocityX = (actors[i].velocityY = EnemyWave.levelTable[stageIndex][8]);break;
      case 9: 
        frameSrcX = frameBounds[9][0];frameSrcY = frameBounds[9][1];
        actors[i].frameWidth = frameBounds[9][2];actors[i].frameHeight = frameBounds[9][3];
        actors[i].velocityX = (actors[i].velocityY = EnemyWave.levelTable[stageIndex][9]);break;
      case 10: 
        frameSrcX = frameBounds[10][0];frameSrcY = frameBounds[10][1];
        actors[i].frameWidth = frameBounds[10][2];actors[i].frameHeight = frameBounds[10][3];
        actors[i].velocityX = (actors[i].velocityY = EnemyWave.levelTable[stageIndex][10]);break;
      }
      

    }
    // assignBehavior reads actors[0].velocityX as its speed, so the loop above must fill it
    // first.
    assignBehavior(actors[0].behavior, actors[0].velocityX);
    
    for (byte i = 0; i < actors.length; i = (byte)(i + 1)) {
      switch (actors[i].actorState)
      {
      // Gone actors are neither drawn nor moved.
      case 0: 
        actors[i].spawnEnabled = false;
        break;
      case 1: 
        GameCanvas.drawImageRegion(g, EnemyWave.img_ENEMY1, actors[i].x, actors[i].y, frameSrcX, frameSrcY, actors[i].frameWidth, actors[i].frameHeight);
        
        // Each actor is drawn before it moves, so it appears at last call's position. One more
        // than 200 px beyond any edge becomes state 0 without exploding or scoring.
        if ((actors[i].x < -200) || (actors[i].x > GameCanvas.screenWidth + 200) || (actors[i].y > GameCanvas.screenHeight + 200) || (actors[i].y < -200)) {
          actors[i].actorState = 0;
        } else {
          actors[i].x += actors[i].velocityX;
          actors[i].y += actors[i].velocityY;
        }
        break;
      case 2: 
        GameCanvas.drawImageRegion(g, EnemyWave.img_ENEMY1, actors[i].x, actors[i].y, frameSrcX, frameSrcY, actors[i].frameWidth, actors[i].frameHeight);
        
        // The flash sprite is drawn at the hit point, and the actor keeps moving and returns to
        // state 1, so the flash lasts one call.
        GameCanvas.drawImageRegion(g, GameLayout.image, actors[i].hitX, actors[i].hitY, GameCanvas.spriteRects[32][0], GameCanvas.spriteRects[32][1], GameCanvas.spriteRects[32][2], GameCanvas.spriteRects[32][3]);
        
        actors[i].x += actors[i].velocityX;
        actors[i].y += actors[i].velocityY;
        actors[i].actorState = 1;
        break;
      case 3: 
        // frame advances once for each exploding actor, not once per call. Two actors exploding
        // together show frames 0 and 1, then 2 and 3, then 4 and 5, and the second one finishes
        // first.
        GameCanvas.drawImageRegion(g, GameLayout.image, actors[i].x, actors[i].y, GameCanvas.spriteRects[explosionFrames[frame]][0], GameCanvas.spriteRects[explosionFrames[frame]][1], GameCanvas.spriteRects[explosionFrames[frame]][2], GameCanvas.spriteRects[explosionFrames[frame]][3]);
        
        // On the last explosion frame the actor is gone and its points are added to the score.
        if (frame == explosionFrames.length - 1) {
          actors[i].actorState = 0;
          actors[i].bonusDropped = true;
          
          // Only the last actor's position becomes the bonus position; bonusDropped is set on any
          // finished actor, but paintBonus and checkBonusPickup read only the last one.
          if (i == actors.length - 1) {
            actors[actors.length - 1].bonusX = actors[(actors.length - 1)].x;
            actors[actors.length - 1].bonusY = actors[(actors.length - 1)].y;
          }
          GameCanvas.score += actors[i].points;
        }
        
        if (frame < explosionFrames.length - 1) {
          // Wraps to 0 after the last frame, ready for the next exploding actor.
          frame = (byte)(frame + 1);
        } else {
          frame = 0;
        }
      }
      
    }
  }
  
  /**
   * bonus 1 to 6 selects the bonus sprite at uiRects[bonus - 1]. 0 means no bonus. The bonus
   * falls by EnemyWave.bonusSpeed on each paint.
   */
  void paintBonus(Graphics g)
  {
    if ((actors[(actors.length - 1)].bonus != 0) && (actors[(actors.length - 1)].bonusDropped))
    {
      // The uiRects row bonus - 1 supplies the source rectangle here and the size checkBonusPickup
      // tests against the ship.
      GameCanvas.drawImageRegion(g, GameLayout.image, actors[(actors.length - 1)].bonusX, actors[(actors.length - 1)].bonusY, GameCanvas.uiRects[(actors[(actors.length - 1)].bonus - 1)][0], GameCanvas.uiRects[(actors[(actors.length - 1)].bonus - 1)][1], GameCanvas.uiRects[(actors[(actors.length - 1)].bonus - 1)][2], GameCanvas.uiRects[(actors[(actors.length - 1)].bonus - 1)][3]);
      

      actors[(actors.length - 1)].bonusY += EnemyWave.bonusSpeed;
    }
  }
  
  /**
   * Draws one frame of the pickup marker next to the ship. markerFrames entries are uiRects rows:
   * 10 is drawn at ship + 5, + 2, and 11 at ship + 8, + 4. frame is the counter animate's
   * explosions also advance, so the marker starts at whatever value it holds.
   */
  void paintMarker(Graphics g)
  {
    int drawX = 0;
    int drawY = 0;
    int[] markerFrames = { 11, 11, 10, 10, 11, 11 };
    
    // Each pass makes the same assignment, so only markerFrames[frame] decides the position.
    for (int i = 0; i < markerFrames.length; i++) {
      if (markerFrames[frame] == 10) {
        drawX = GameLayout.shipX + 5;
        drawY = GameLayout.shipY + 2;
      }
      else {
        drawX = GameLayout.shipX + 8;
        drawY = GameLayout.shipY + 4;
      }
    }
    
    GameCanvas.drawImageRegion(g, GameLayout.image, drawX, drawY, GameCanvas.uiRects[markerFrames[frame]][0], GameCanvas.uiRects[markerFrames[frame]][1], GameCanvas.uiRects[markerFrames[frame]][2], GameCanvas.uiRects[markerFrames[frame]][3]);
    
    // The marker keeps animating until the counter reaches its last index, then checkBonusPickup
    // stops calling this method.
    if (frame == markerFrames.length - 1) {
      animating = false;
    }
    
    if (frame < markerFrames.length - 1) {
      frame = (byte)(frame + 1);
    } else {
      frame = 0;
    }
  }
  
  // Behaviour 1 keeps the entry move and the homing actor from call to call.
  byte lastMove = 0;
  /**
   * Index of the actor that behaviour 1 sends toward the ship.
   */
  int chosenIndex = 0;
  
  /**
   * Chooses each live actor's move code (move) and turns it into a velocity. The codes are
   * 0 left, 1 right, 2 down, 3 stop, 4 home on targetX/targetY, 5 down-right, 6 down-left, 7
   * up-right and 8 up-left, with y growing downward.
   */
  void assignBehavior(int behavior, int speed) {
    // Gone actors skip the behaviour step but still pass through the velocity switch below, using
    // their last move code.
    for (byte i = 0; i < actors.length; i = (byte)(i + 1)) {
      if (actors[i].actorState != 0) {
        switch (behavior)
        {
        // Behaviour 0 moves each actor straight across from its entry side.
        case 0: 
          if (actors[i].side == 0) {
            actors[i].move = 1;
          } else if (actors[i].side == 1) {
            actors[i].move = 0;
          } else if (actors[i].side == 2) {
            actors[i].move = 2;
          }
          
          break;
        case 1: 
          // In behaviour 1, entered is worked out from the last actor's position, so every actor
          // keeps entering until the last one is 30 px in (x >= 30 for side 0, y >= 50 for side
          // 2).
          if (actors[i].entered) {
            // For the first three ticks after entering, every actor stops, and each one redraws
            // chosenIndex and resets the ship target, so the last draw in the loop decides which
            // actor homes.
            if (actors[i].behaviorTicks < 3) {
              actors[i].move = 3;
              
              chosenIndex = Math.abs(random.nextInt()) % actors.length;
              GameLayout.targetX = GameLayout.shipX;
              GameLayout.targetY = GameLayout.shipY;
              actors[chosenIndex].homingX = actors[chosenIndex].x;
              actors[chosenIndex].homingY = actors[chosenIndex].y;
            }
            else {
              // After that, the actors not chosen resume the last entry move, and the chosen one
              // homes from where it stood when it was picked.
              if (i != chosenIndex) {
                actors[i].move = lastMove;
              }
              actors[chosenIndex].move = 4;
            }
            
            actors[i].behaviorTicks += 1;
            break;
          }
          else if (actors[i].side == 0) {
            actors[i].move = 1;
            actors[i].entered = (actors[(actors.length - 1)].x >= 30);
          } else if (actors[i].side == 1) {
            actors[i].move = 0;
            actors[i].entered = (actors[(actors.length - 1)].x <= GameCanvas.screenWidth - 30);
          } else if (actors[i].side == 2) {
            actors[i].move = 2;
            actors[i].entered = (actors[(actors.length - 1)].y >= 50);
          }
          
          lastMove = actors[i].move;
          break;
        // Behaviour 2: side 0 actors move right until x passes 10, then go diagonally down-right;
        // side 1 mirrors this; side 2 moves straight down.
        case 2: 
          if (actors[i].side == 0) {
            if (actors[i].x <= 10) {
              actors[i].move = 1;
            }
            else {
              actors[i].move = 5;
            }
          } else if (actors[i].side == 1) {
            if (actors[i].x >= GameCanvas.screenWidth - 10) {
              actors[i].move = 0;
            }
            else {
              actors[i].move = 6;
            }
          }
          else if (actors[i].side == 2) {
            actors[i].move = 2;
          }
          break;
        case 3: 
          // In behaviour 3, each actor moves in until it is 10 px inside, and meanwhile the target
          // and its own homing origin are refreshed every tick. Once in, it homes from where it
          // crossed toward the ship's position at that moment; the shared target is set by the
          // last actor still entering.
          if (actors[i].entered) {
            actors[i].move = 4;
            break;
          }
          else if (actors[i].side == 0) {
            actors[i].move = 1;
            actors[i].entered = (actors[i].x >= 10);
          } else if (actors[i].side == 1) {
            actors[i].move = 0;
            actors[i].entered = (actors[i].x <= GameCanvas.screenWidth - 10);
          } else if (actors[i].side == 2) {
            actors[i].move = 2;
            actors[i].entered = (actors[i].y >= 10);
          }
          
          GameLayout.targetX = GameLayout.shipX;
          GameLayout.targetY = GameLayout.shipY;
          actors[i].homingX = actors[i].x;
          actors[i].homingY = actors[i].y;
          break;
        // Behaviour 4: side 0 actors move right until x passes -10, then go up-right; side 1 moves
        // left until x is below screenWidth, then goes up-left; side 2 moves down.
        case 4: 
          if (actors[i].side == 0) {
            if (actors[i].x <= -10) {
              actors[i].move = 1;
            }
            else {
              actors[i].move = 7;
            }
          } else if (actors[i].side == 1) {
            if (actors[i].x >= GameCanvas.screenWidth) {
              actors[i].move = 0;
            }
            else {
              actors[i].move = 8;
            }
          }
          else if (actors[i].side == 2) {
            actors[i].move = 2;
          }
          break;
        case 5: 
          // Above y 5, an actor uses its own side number as its move code.
          if (actors[i].y < 5) {
            actors[i].move = ((byte)actors[i].side);
          }
          
          // pattern and patternStep are shared by the whole wave, and patternStep grows by one per
          // actor per call, so a cycle is 17 increments: the first 4 sidestep and the next 13
          // stop. Then the next actor below y 5 draws a new direction.
          if ((patternStep == 17) && (actors[i].y > 5)) {
            patternStep = 0;
            pattern = (Math.abs(random.nextInt()) % 2);
            
            // The random direction is flipped away from an edge: left becomes right when x < 10,
            // and right becomes left when x > screenWidth - 112.
            if (pattern == 0) {
              if (actors[i].x < 10) {
                pattern = 1;
              }
            } else if (pattern == 1) {
              if (actors[i].x > GameCanvas.screenWidth - 112) {
                pattern = 0;
              }
            }
          }
          
          if ((pattern == 0) || (pattern == 1) || (pattern == 2)) {
            if (patternStep < 4) {
              actors[i].move = ((byte)pattern);
            } else {
              actors[i].move = 3;
            }
            patternStep += 1;
          }
          
          // Each actor counts its own ticks; an actor past 450 goes straight down and resets the
          // shared pattern on every call.
          if (actors[i].behaviorTicks < 450) {
            actors[i].behaviorTicks += 1;
          } else {
            pattern = -1;
            patternStep = 17;
            
            actors[i].move = 2;
          }
          break;
        }
        
      }
      
      // A move code outside 0 to 8 leaves the velocity animate wrote, the stage speed on both
      // axes.
      switch (actors[i].move)
      {
      case 0: 
        actors[i].velocityX = (-speed);
        actors[i].velocityY = 0;
        break;
      case 1: 
        actors[i].velocityX = speed;
        actors[i].velocityY = 0;
        break;
      case 2: 
        actors[i].velocityX = 0;
        actors[i].velocityY = speed;
        break;
      case 3: 
        actors[i].velocityX = 0;
        actors[i].velocityY = 0;
        break;
      case 4: 
        // The speeds passed here are the stage speed animate wrote into both axes, so homing moves
        // at the stage speed from the fixed homing origin.
        actors[i].velocityX = computeVelocity(actors[i].homingX, actors[i].homingY, actors[i].velocityX, actors[i].velocityY, GameLayout.targetX, GameLayout.targetY)[0];
        
        // This call sees the velocityX just written above, so the y step uses the new x step as
        // one of its speeds.
        actors[i].velocityY = computeVelocity(actors[i].homingX, actors[i].homingY, actors[i].velocityX, actors[i].velocityY, GameLayout.targetX, GameLayout.targetY)[1];
        
        break;
      case 5: 
        actors[i].velocityX = speed;
        actors[i].velocityY = speed;
        break;
      case 6: 
        actors[i].velocityX = (-speed);
        actors[i].velocityY = speed;
        break;
      case 7: 
        actors[i].velocityX = speed;
        actors[i].velocityY = (-speed);
        break;
      case 8: 
        actors[i].velocityX = (-speed);
        actors[i].velocityY = (-speed);
        break;
      }
    }
  }
  
  /**
   * Enemy bullets and bombs cannot hit the ship while it blinks after a respawn or explodes
   * (shipState 5).
   */
  void checkEnemyFire()
  {
    if (GameCanvas.respawnBlink) {
      return;
    }
    if (GameLayout.shipState == 5) {
      return;
    }
    // Each actor checks its own shots, using its bulletType.
    for (byte i = 0; i < actors.length; i = (byte)(i + 1)) {
      actors[i].checkCollisions(actors[i].bulletType);
    }
  }
  
  void checkHeroCollision()
  {
    for (byte i = 0; i < actors.length; i = (byte)(i + 1)) {
      // This test uses frameWidth and frameHeight for every type, unlike the three-box shot test
      // for types 6 and 8. It is skipped while the ship is in state 5 or 6 or respawnBlink is set.
      if ((actors[i].actorState != 0) && (GameLayout.shipState != 6) && (GameLayout.shipState != 5) && (!GameCanvas.respawnBlink) && (GameCanvas.rectsOverlap(actors[i].x, actors[i].y, actors[i].frameWidth, actors[i].frameHeight, GameLayout.shipX, GameLayout.shipY, GameLayout.shipWidth, GameLayout.shipHeight)))
      {
        // Only the first actor touching the hero counts, because shipState 5 blocks the rest.
        GameLayout.shipState = 5;
        
        // Types 6 and 7 only flash on contact and keep their hitPoints; every other type starts
        // exploding.
        if ((actors[i].type == 6) || (actors[i].type == 7)) {
          actors[i].actorState = 2;
        } else {
          actors[i].actorState = 3;
        }
      }
    }
  }
  
  void checkBonusPickup(Graphics g)
  {
    // The test uses the bonus sprite's size from uiRects row bonus - 1 at the falling bonus
    // position.
    if ((actors[(actors.length - 1)].bonus != 0) && (actors[(actors.length - 1)].bonusDropped) && (GameCanvas.rectsOverlap(actors[(actors.length - 1)].bonusX, actors[(actors.length - 1)].bonusY, GameCanvas.uiRects[(actors[(actors.length - 1)].bonus - 1)][2], GameCanvas.uiRects[(actors[(actors.length - 1)].bonus - 1)][3], GameLayout.shipX, GameLayout.shipY, GameLayout.shipWidth, GameLayout.shipHeight)))
    {
      // Clearing bonusDropped makes the bonus collectable only once.
      actors[(actors.length - 1)].bonusDropped = false;
      animating = true;
      
      // Bonuses 1 and 2 raise weaponLevels[1] up to 5 and weaponLevels[2] up to 4. Bonus 3 raises
      // weaponLevels[0] up to 5 and always adds a bomb. Bonus 4 adds a bomb, 5 adds a life and 6
      // adds 1000 points. An upgrade that is already at its cap gives 1000 points instead; for
      // example weaponLevels[1] at 5 gives 1000.
      switch (actors[(actors.length - 1)].bonus)
      {
      case 1: 
        if (GameCanvas.weaponLevels[actors[(actors.length - 1)].bonus] < 5)
        {

          GameCanvas.weaponLevels[actors[(actors.length - 1)].bonus] += 1;
        } else {
          GameCanvas.score += 1000;
        }
        
        break;
      case 2: 
        if (GameCanvas.weaponLevels[actors[(actors.length - 1)].bonus] < 4)
        {

          GameCanvas.weaponLevels[actors[(actors.length - 1)].bonus] += 1;
        } else {
          GameCanvas.score += 1000;
        }
        
        break;
      case 3: 
        if (GameCanvas.weaponLevels[0] < 5)
        {

          GameCanvas.weaponLevels[0] += 1;
          GameCanvas.bombCount += 1;break; }
        GameCanvas.score += 1000;
        GameCanvas.bombCount += 1;
        
        break;
      case 4: 
        GameCanvas.bombCount += 1;
        break;
      case 5: 
        GameLayout.lives += 1;
        break;
      case 6: 
        GameCanvas.score += 1000;
      }
    }
    // Runs on every call after a pickup, advancing the marker one frame per call until paintMarker
    // clears animating.
    if (animating) {
      paintMarker(g);
    }
  }
  
  /**
   * On equal values b is returned, which is the same number.
   */
  static int max(int a, int b) {
    return a > b ? a : b;
  }
}
