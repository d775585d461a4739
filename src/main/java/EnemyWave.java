import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One enemy of a given type, with up to ten bullets and front (bombs) and back (backBombs) bombs.
 * Every table has ten rows, so count must not exceed 10, because the draw, move and spawn loops
 * index rows 0..count-1.
 */
public class EnemyWave{
	int h,x,y,points,type,side=0,behavior,count,bulletType=1,hitPoints,spriteType, delay= 300, phase, bonus, m, d=10, l,n, f, frame, level, score, hits, timer, ticks, stepCount=0;
	int bullets[][],  bombs[][], backBombs[][], bulletStarts[][], bulletTargets[][];
	byte state, variant, kind;
	Random r = new Random();
	boolean arrived=true, paused=false, g, lost;
	int hitX, hitY, frameWidth, frameHeight, velocityX, velocityY, bonusX, bonusY, behaviorTicks, homingX, homingY;
	byte actorState, move;
	boolean bonusDropped, entered;
	static Image img_ENEMY1;
	boolean spawnEnabled = true;
	long lastSpawnTime = 0;

	
	long lastMissileTime = 0;
	
	long lastBackMissileTime  = 0;

	
	
	int pattern;
	// The pattern 1 homing bullet, kept from frame to frame until it is freed.
	int index;
	static int bonusSpeed=4;

	static int stageTable[][];
	
	
	
	/**
	 * The type, side and pattern arguments drive the switches below. A type outside 0..10 keeps the
	 * field defaults: bulletType=1, delay=300, and hitPoints and points at 0.
	 */
	public EnemyWave(int x,int y,int type,int side,int behavior,int count, int pattern,int bonus){
		this.x=x;
		this.y=y;
		this.type = type;
		this.side=side;
		this.behavior = behavior;
		this.pattern = pattern;
		this.count = count;
		this.bonus = bonus;
		
		
		
		// Types 8 and 9 copy type 6's numbers. Type 10 is the only one with bulletType=10, so it
		// takes column 10 of speedTable and is drawn with frame 17.
		switch (type) {
		case 0:
			hitPoints =1;
			points = 25;
			bulletType = 0;
			delay=600;
			break;
		case 1:
			hitPoints =1;
			points = 50;
			bulletType = 1;
			delay=600;
			break;
		case 2:
			hitPoints =2;
			points = 75;
			bulletType = 2;
			delay=400;
			break;
		case 3:
			hitPoints =2;
			points = 100;
			bulletType = 3;
			delay=600;
			break;
		case 4:
			hitPoints =2;
			points = 125;
			bulletType = 4;
			delay=600;
			break;
		case 5:
			hitPoints =2;
			points = 150;
			bulletType = 5;
			delay=600;
			break;
		case 6:
			hitPoints =70;
			points = 175;
			bulletType = 6;
			delay=800;
			break;
		case 7:
			hitPoints =40;
			points = 200;
			bulletType = 7;
			delay=600;
			break;
			
		case 8:
			hitPoints =70;
			points = 175;
			bulletType = 6;
			delay=800;
			break;
			
		case 9:
			hitPoints =70;
			points = 175;
			bulletType = 6;
			delay=800;
			break;
			
		case 10:
			hitPoints =40;
			points = 175;
			bulletType = 10;
			delay=200;
			break;
		
		}
		
		
		
		
		// A slot is free when its state is 0 and active when it is 1. A free slot is parked at
		// -999,-999.
		bullets = new int[10][4];  //x,y,state,lane
		bombs = new int[10][3];  //x,y,state	
		backBombs = new int[10][3];  //x,y,state
		bulletStarts = new int[10][3]; //x,y start co-ordinates,plane active
		bulletTargets = new int[10][2]; //x,y target co-ordinates
			for (byte i = 0; i<bullets.length; i++) {
				bullets[i][3]=0;
				bullets[i][0]=bullets[i][1]=-999;
				bombs[i][0]=bombs[i][1]=-999;
				backBombs[i][0]=backBombs[i][1]=-999;
				
				bulletStarts[i][0]=bulletStarts[i][1]=-999;	
				bulletStarts[i][2]=0;
				bulletTargets[i][0]=bulletTargets[i][1]=-999;
				bullets[i][2]=0;
				bombs[i][2]=0;
				backBombs[i][2]=0;
			}
			
	}
	
	
	/**
	 * Alternates on each call. The first call sets every bullet state to -1, which neither
	 * spawnEntities (needs 0) nor drawEntities (needs 1) accepts. The next call frees them again
	 * and returns phase to 0.
	 */
	void resetPhase(){
		phase++;
			if (phase<2) {
				for (byte i=0; i<bullets.length; i++) {
					bullets[i][0]=bullets[i][1]=-999;
					bullets[i][2]=-1;
				}
			} else {
				for (byte i=0; i<bullets.length; i++) {
					bullets[i][0]=bullets[i][1]=-999;
					bullets[i][2]=0;
				}
				phase =0;
			}
	}
	
	
	/**
	 * Movement runs inside drawing, so each draw call also advances the wave one step.
	 */
	void drawEntities(Graphics g){
		
			moveEntities();
			
			
			
		for(int i =0; i<count; i++){

			if(bullets[i][2] == 1){
				switch (bulletType) {
				case 0:
					GameCanvas.drawImageRegion(g, GameLayout.image, bullets[i][0], bullets[i][1], GameCanvas.spriteRects[17][0], GameCanvas.spriteRects[17][1], GameCanvas.spriteRects[17][2], GameCanvas.spriteRects[17][3]);
					break;
					
				case 1:
					GameCanvas.drawImageRegion(g, GameLayout.image, bullets[i][0], bullets[i][1], GameCanvas.spriteRects[16][0], GameCanvas.spriteRects[16][1], GameCanvas.spriteRects[16][2], GameCanvas.spriteRects[16][3]);
					break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					GameCanvas.drawImageRegion(g, GameLayout.image, bullets[i][0], bullets[i][1],GameCanvas.spriteRects[bulletType+16][0], GameCanvas.spriteRects[bulletType+16][1], GameCanvas.spriteRects[bulletType+16][2], GameCanvas.spriteRects[bulletType+16][3]);
					break;	
				case 8:
				case 9:	
				case 10:
					GameCanvas.drawImageRegion(g, GameLayout.image, bullets[i][0], bullets[i][1], GameCanvas.spriteRects[17][0], GameCanvas.spriteRects[17][1], GameCanvas.spriteRects[17][2], GameCanvas.spriteRects[17][3]);
					break;	
				}
			}
			
			
			
			// Free slots are moved too, but their x of -999 always fails the -20 bound, so they
			// are re-parked every frame. Leaving the screen also clears the homing flag in
			// bulletStarts.
			if(bullets[i][1] > GameCanvas.screenHeight+20
					|| bullets[i][0] < -20
					|| bullets[i][0] > GameCanvas.screenWidth+20){
				bullets[i][0]=bullets[i][1]=-999;	
				bullets[i][2] = 0;
				bulletStarts[i][2]=0;
				
			}
			
			
		}
		
		

	}
	
	
	/**
	 * Bombs fall by the same per-frame step as their enemy's bullets, and the move happens before
	 * the draw. Unlike bullets, bombs have no sprite case for bulletType 8..10.
	 */
	void drawBulletsAndBombs(Graphics g){	

		
		for (int i =0; i<count; i++) {
			bombs[i][1] += speedTable[GameCanvas.stage][bulletType];
			backBombs[i][1] += speedTable[GameCanvas.stage][bulletType];
		}

		

		for(int i =0; i<count; i++){
			
			if(bombs[i][2] == 1){
				switch (bulletType) {
				case 0:
					GameCanvas.drawImageRegion(g, GameLayout.image, bombs[i][0], bombs[i][1], GameCanvas.spriteRects[17][0], GameCanvas.spriteRects[17][1], GameCanvas.spriteRects[17][2], GameCanvas.spriteRects[17][3]);
					break;
					
				case 1:
					GameCanvas.drawImageRegion(g, GameLayout.image, bombs[i][0], bombs[i][1], GameCanvas.spriteRects[16][0], GameCanvas.spriteRects[16][1], GameCanvas.spriteRects[16][2], GameCanvas.spriteRects[16][3]);
					break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					GameCanvas.drawImageRegion(g, GameLayout.image, bombs[i][0], bombs[i][1],GameCanvas.spriteRects[bulletType+16][0], GameCanvas.spriteRects[bulletType+16][1], GameCanvas.spriteRects[bulletType+16][2], GameCanvas.spriteRects[bulletType+16][3]);
					break;	
					
				}
		

			}
			
			if(bombs[i][1] > GameCanvas.screenHeight+20
					|| bombs[i][0] < -20
					|| bombs[i][0] > GameCanvas.screenWidth+20){
			  bombs[i][1]=bombs[i][0]=-999;			
				bombs[i][2] = 0;
			}
		}
		
		for(int i =0; i<count; i++){
			
			if(backBombs[i][2] == 1){
				switch (bulletType) {
				case 0:
					GameCanvas.drawImageRegion(g, GameLayout.image, backBombs[i][0], backBombs[i][1], GameCanvas.spriteRects[17][0], GameCanvas.spriteRects[17][1], GameCanvas.spriteRects[17][2], GameCanvas.spriteRects[17][3]);
					break;
					
				case 1:
					GameCanvas.drawImageRegion(g, GameLayout.image, backBombs[i][0], backBombs[i][1], GameCanvas.spriteRects[16][0], GameCanvas.spriteRects[16][1], GameCanvas.spriteRects[16][2], GameCanvas.spriteRects[16][3]);
					break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					GameCanvas.drawImageRegion(g, GameLayout.image, backBombs[i][0], backBombs[i][1],GameCanvas.spriteRects[bulletType+16][0], GameCanvas.spriteRects[bulletType+16][1], GameCanvas.spriteRects[bulletType+16][2], GameCanvas.spriteRects[bulletType+16][3]);
					break;	
				}
				}
				
				if(backBombs[i][1] > GameCanvas.screenHeight+20
						|| backBombs[i][0] < -20
						|| backBombs[i][0] > GameCanvas.screenWidth+20){
				  backBombs[i][1]=backBombs[i][0]=-999;			
					backBombs[i][2] = 0;	
				}
				
			}
						
 	}
	
	
	/**
	 * Every step comes from speedTable[GameCanvas.stage][bulletType], so stage must be 0..5 and
	 * bulletType 0..10.
	 */
	void moveEntities(){

			for(int i =0; i<count; i++){
				switch(pattern) {
				case 0:
					bullets[i][1] +=speedTable[GameCanvas.stage][bulletType];
					break;
				case 1:
					// a randomly picked entity homes in on the target, the others fall straight down
					
					if(arrived==true){
							// Picks the homing bullet only after the previous one has been freed.
							// Every other bullet falls straight down.
							index = Math.abs(r.nextInt())%count;
							arrived=false;
					}
					
					if(bullets[index][2] ==0){
						arrived=true;
					}
					
					// Uses the spawn point in bulletStarts and the aim point in bulletTargets, both set
					// in spawnEntities. The two returned components are added to x and y.
					if(i == index){
					bullets[index][0] += EnemyWave2.computeVelocity(bulletStarts[index][0], bulletStarts[index][1], speedTable[GameCanvas.stage][bulletType], speedTable[GameCanvas.stage][bulletType], bulletTargets[index][0], bulletTargets[index][1])[0];
					bullets[index][1] += EnemyWave2.computeVelocity(bulletStarts[index][0], bulletStarts[index][1], speedTable[GameCanvas.stage][bulletType], speedTable[GameCanvas.stage][bulletType], bulletTargets[index][0], bulletTargets[index][1])[1];
					}
						
					if(i != index){
						bullets[i][1] +=speedTable[GameCanvas.stage][bulletType];
					}
					
					break;
					
				case 2:
					
					bullets[i][0] += EnemyWave2.computeVelocity(bulletStarts[i][0], bulletStarts[i][1], speedTable[GameCanvas.stage][bulletType], speedTable[GameCanvas.stage][bulletType], bulletTargets[i][0], bulletTargets[i][1])[0];
					bullets[i][1] += EnemyWave2.computeVelocity(bulletStarts[i][0], bulletStarts[i][1], speedTable[GameCanvas.stage][bulletType], speedTable[GameCanvas.stage][bulletType], bulletTargets[i][0], bulletTargets[i][1])[1];
					
					break;
				
				
				// Side 0 moves down and right, sides 1 and 2 both move down and left, and any
				// other side leaves the bullet still.
				case 3:
					if(side == 0){
						bullets[i][0] += speedTable[GameCanvas.stage][bulletType];
						bullets[i][1] += speedTable[GameCanvas.stage][bulletType];
						}else if
						(side == 1){
						bullets[i][0] -= speedTable[GameCanvas.stage][bulletType];
						bullets[i][1] += speedTable[GameCanvas.stage][bulletType];
						}else if(side == 2){
							bullets[i][0] -= speedTable[GameCanvas.stage][bulletType];
							bullets[i][1] += speedTable[GameCanvas.stage][bulletType];
						}
					break;
				// stepCount is shared by the whole wave and advances once per bullet per frame. A
				// slot with lane 0 takes stepCount+1, and the lane is never cleared, so a reused
				// slot keeps its first lane.
				case 4:
					//fan out in five lanes
					if(bullets[i][3] == 0){
						if(stepCount == 0){
							bullets[i][3]  = 1;
						}else if(stepCount == 1){
							bullets[i][3] = 2;
						}else if(stepCount == 2){
							bullets[i][3] = 3;
						}else if(stepCount == 3){
							bullets[i][3] = 4;
						}else if(stepCount == 4){
							bullets[i][3] = 5;
						}
					}
					
					
					// Lanes 1..5 sweep from full right through straight down to full left. The
					// half-speed lanes truncate, so a step of 9 moves 4 sideways.
					if(bullets[i][3]  == 1){
							bullets[i][0] += speedTable[GameCanvas.stage][bulletType];
							bullets[i][1] += speedTable[GameCanvas.stage][bulletType];
					}else if(bullets[i][3]  == 2){
							bullets[i][0] += speedTable[GameCanvas.stage][bulletType]/2;
							bullets[i][1] += speedTable[GameCanvas.stage][bulletType];
							
					}else if(bullets[i][3]  == 3){
							bullets[i][1] += speedTable[GameCanvas.stage][bulletType];
							
					}else if(bullets[i][3]  == 4){
							bullets[i][0] -= speedTable[GameCanvas.stage][bulletType]/2;
							bullets[i][1] += speedTable[GameCanvas.stage][bulletType];
							
					}else if(bullets[i][3]  == 5){
							bullets[i][0] -= speedTable[GameCanvas.stage][bulletType];
							bullets[i][1] += speedTable[GameCanvas.stage][bulletType];
							
					}
							
					// stepCount runs 1, 2, 3, 4 and then resets to 0 on reaching 5, which keeps
					// delay at 200 ms while this pattern runs.
					stepCount++;
					if(stepCount < 5){
						delay = 200;
					}else 
					if(stepCount > 5 
					&& stepCount < 100){
						delay = 900000;
					}
					else stepCount=0;
					break;
				}
				
			}
			
			
	}
	
	
	
	/**
	 * Spawns at most one bullet per call. Each spawn restamps lastSpawnTime, so the next free slot
	 * in the same pass fails the delay test. With delay 600, a wave of 4 needs about 2.4 s to
	 * fill.
	 */
	void spawnEntities(Graphics g){

			for (int i=0; i<count; i++) {
				if(spawnEnabled){
					if(bullets[i][2] == 0
					&& (System.currentTimeMillis() - lastSpawnTime) > delay){

						// Centred on half of EnemyWave2.frameBounds[type][2] to the right of x. Types
						// 6, 9 and 8 are raised by 30, 30 and 12 pixels.
						bullets[i][0] = x+EnemyWave2.frameBounds[type][2]/2;
						
						if(type == 6){
							bullets[i][1] = y+EnemyWave2.frameBounds[type][3]-30;
							}else if(type == 9){
							bullets[i][1] = y+EnemyWave2.frameBounds[type][3]-30;
							}else if(type == 8){
							bullets[i][1] = y+EnemyWave2.frameBounds[type][3]-12;
					}else{
						bullets[i][1] = y+EnemyWave2.frameBounds[type][3];
					}
					// Records the spawn point as the homing start and aims at 20 pixels above
					// GameLayout.shipY at shipX.
					bulletStarts[i][0] = bullets[i][0];
					bulletStarts[i][1] = bullets[i][1];
						bulletTargets[i][0]=GameLayout.shipX;
						bulletTargets[i][1]=GameLayout.shipY-20;
						bullets[i][2] = 1;
						bulletStarts[i][2] = 1;
					lastSpawnTime = (System.currentTimeMillis());	
					}
				}
			}
		
			// Only types 6, 8 and 9 fire. Each bomb table gets at most one new bomb every 4500 ms.
			if(type == 6
			|| type == 9
			||type == 8){ 		
				for (int i=0; i<count; i++) {
					if(spawnEnabled){
						if(bombs[i][2] == 0
						&& (System.currentTimeMillis() - lastMissileTime)>4500){
							
							if(type == 6){
								bombs[i][0] = x+9;
								bombs[i][1] = y+EnemyWave2.frameBounds[type][3]-5;
							}else if(type == 9){
								bombs[i][0] = x+31;
								bombs[i][1] = y+EnemyWave2.frameBounds[type][3]-20;
							}else if(type == 8){
								bombs[i][0] = x+42;
								bombs[i][1] = y+EnemyWave2.frameBounds[type][3]-14;
							}
							
							
							bombs[i][2] = 1;
						    
							lastMissileTime = (System.currentTimeMillis());
							
						}
					}
				}
				
				
				
				for (int i=0; i<count; i++) {
					if(spawnEnabled){
						if(backBombs[i][2] == 0
						&& (System.currentTimeMillis() - lastBackMissileTime)>4500){
							
							
							if(type == 6){
								// Back bombs are offset from x plus EnemyWave2.frameBounds[type][2],
								// while front bombs are offset from x alone.
								backBombs[i][0] = x+ EnemyWave2.frameBounds[type][2] - 15;
								backBombs[i][1] = y+EnemyWave2.frameBounds[type][3]-5;
							}else if(type == 9){
								backBombs[i][0] = x+ EnemyWave2.frameBounds[type][2] - 31;
								backBombs[i][1] = y+EnemyWave2.frameBounds[type][3]-20;
							}else if(type == 8){
								backBombs[i][0] = x+ EnemyWave2.frameBounds[type][2] - 41;
								backBombs[i][1] = y+EnemyWave2.frameBounds[type][3]-14;
							}
							

							backBombs[i][2] = 1;
						    					
							
							lastBackMissileTime = (System.currentTimeMillis());
							
						}
						}
				}

		}
		}
	
	
	/**
	 * The parameter bulletType hides the field bulletType. Frames follow the same bulletType-to-frame
	 * map as drawing, and any bulletType above 7 leaves width and height at 0.
	 */
	void checkCollisions(int bulletType){			
		
		int width=0;
		int height=0;
		
		switch (bulletType) {
		case 0:
			 width = GameCanvas.spriteRects[17][2];
			 height = GameCanvas.spriteRects[17][3];
			break;
		case 1: 
			 width = GameCanvas.spriteRects[16][2];
			 height = GameCanvas.spriteRects[16][3]; 
			break;
			
		case 2:
			 width = GameCanvas.spriteRects[18][2];
			 height = GameCanvas.spriteRects[18][3];
			break;
		case 3:
			 width = GameCanvas.spriteRects[19][2];
			 height = GameCanvas.spriteRects[19][3];
			break;
		case 4: 
			 width = GameCanvas.spriteRects[20][2];
			 height = GameCanvas.spriteRects[20][3];
			break;
		case 5: 
			 width = GameCanvas.spriteRects[21][2];
			 height = GameCanvas.spriteRects[21][3];
			break;
		case 6: 
			 width = GameCanvas.spriteRects[22][2];
			 height = GameCanvas.spriteRects[22][3];
			break;
		case 7:
			 width = GameCanvas.spriteRects[23][2];
			 height = GameCanvas.spriteRects[23][3];
			break;			
		}		
				
				// Checks all ten rows, not just count. Each object is tested against two player
				// rectangles, and any hit frees the object and sets GameLayout.shipState to 5.
				for (int  i =0; i<bullets.length; i++) {

					if(	GameCanvas.rectsOverlap(bullets[i][0], bullets[i][1], width, height,GameLayout.shipX+12,GameLayout.shipY,GameLayout.noseWidth,GameLayout.noseHeight)
					||GameCanvas.rectsOverlap(bullets[i][0], bullets[i][1], width, height,GameLayout.shipX+2,GameLayout.shipY+GameLayout.noseHeight,GameLayout.shipWidth-4,GameLayout.shipHeight-GameLayout.noseHeight)){			
 			
						bullets[i][1]=bullets[i][0]=-999;
						bullets[i][2] = 0;
						GameLayout.shipState = 5;
					}
				}				
				// Bombs can hit only once GameCanvas.elapsedTicks passes 700. They use the bullet's
				// width and height.
				if(GameCanvas.elapsedTicks > 700){
				
			for (int i =0; i<bombs.length; i++) {
				if(	GameCanvas.rectsOverlap(bombs[i][0], bombs[i][1], width, height,GameLayout.shipX+12,GameLayout.shipY,GameLayout.noseWidth,GameLayout.noseHeight)
				||GameCanvas.rectsOverlap(bombs[i][0], bombs[i][1], width, height,GameLayout.shipX+2,GameLayout.shipY+GameLayout.noseHeight,GameLayout.shipWidth-4,GameLayout.shipHeight-GameLayout.noseHeight)){			
						bombs[i][1]=bombs[i][0]=-999;
						bombs[i][2] = 0;
						GameLayout.shipState = 5;
				}
				
			}

			
			for (int i =0; i<backBombs.length; i++) {
				if(	GameCanvas.rectsOverlap(backBombs[i][0], backBombs[i][1], width, height,GameLayout.shipX+12,GameLayout.shipY,GameLayout.noseWidth,GameLayout.noseHeight)
				||GameCanvas.rectsOverlap(backBombs[i][0], backBombs[i][1], width, height,GameLayout.shipX+2,GameLayout.shipY+GameLayout.noseHeight,GameLayout.shipWidth-4,GameLayout.shipHeight-GameLayout.noseHeight)){			
						backBombs[i][1]=backBombs[i][0]=-999;
						backBombs[i][2] = 0;
						GameLayout.shipState = 5;
				}
				
			}
			
		}
		
	}
	
	/**
	 * Stages 0..5 each build a fresh table. Any other value leaves stageTable as it was. Column 0
	 * rises through each table, and column 1 stays within 0..10, the range of type the constructor
	 * handles.
	 */
	static void setEnemyPattern(byte stage){
			switch (stage) {
			case 0:					

				stageTable = new int[][] {
				
					{20, 0, 3, 345, 242, 2, 0, 1, 0, 0},//start
					{70, 0, 4, 1456, 2342, 2, 0, 0, 2, 2},
					
					{100, 2, 3, 134, 222, 0, 1, 2, 0, 0},
					{140, 3, 4, 1234, 1111, 1, 2, 0, 2, 1},
					{180, 5, 4, 1367, 1223, 1, 0, 1, 0, 3},
					
					{240, 0, 4, 1346, 4434, 0, 4, 1, 0, 2},
					{280, 4, 4, 1346, 4434, 1, 4, 0, 0, 5},

					{340, 0, 2, 48, 11, 0, 1, 1, 0, 2},
					{350, 10, 1, 3, 2, 2, 5, 10, 4, 1},
					{390, 0, 1, 2, 1, 2, 0, 1, 2, 2},
					{410, 1, 1, 2, 2, 2, 0, 1, 0, 0},
					{430, 0, 3, 234, 234, 2, 3, 0, 2, 2},
							
					{450, 2, 3, 134, 222, 1, 0, 1, 0, 1},
					{460, 7, 1, 2, 3, 2, 0, 1, 0, 1},
					{490, 5, 2, 12, 12, 0, 0, 1, 0, 4},	
					{520, 0, 3, 345, 333, 0, 2, 1, 0, 5},
					{540, 1, 1, 2, 2, 2, 0, 1, 0, 3},
										
					{560, 4, 3, 234, 234, 2, 3, 1, 2, 1},
					{600, 2, 3, 134, 222, 1, 0, 1, 0, 2},
					{630, 5, 2, 48, 11, 0, 1, 1, 0, 3},
					{660, 0, 2, 12, 12, 0, 0, 1, 0, 4},
					
					{700, 6, 1, 3, 2, 2, 5, 3, 2, 6},//end
					
					};
				
				break;

			case 1:
				stageTable = new int[][] {
						{20, 0, 3, 345, 242, 2, 0, 1, 0, 0},
						{70, 1, 4, 1456, 2342, 2, 0, 1, 2, 3},
						
						{100, 3, 3, 134, 222, 0, 1, 2, 0, 5},
						{140, 2, 4, 1234, 1111, 1, 2, 0, 2, 0},
						{180, 4, 4, 1367, 1223, 0, 1, 1, 0, 4},
						
						{240, 0, 4, 1346, 4434, 0, 4, 1, 0, 5},
						{280, 0, 4, 1346, 4434, 1, 4, 0, 0, 3},

						{350, 5, 2, 48, 11, 0, 1, 1, 0, 6},
						{390, 4, 1, 2, 1, 2, 0, 1, 2, 1},
						{420, 1, 1, 2, 2, 2, 0, 1, 0, 0},
						
						{450, 3, 3, 234, 234, 2, 3, 0, 2, 2},
						{480, 2, 3, 134, 222, 1, 0, 1, 0, 3},
						
						{500, 10, 1, 3, 2, 2, 5, 10, 4, 1},
						{550, 3, 2, 12, 12, 0, 0, 1, 0, 4},	
						{570, 0, 3, 345, 333, 0, 2, 1, 0, 5},

						{600, 1, 1, 2, 2, 2, 0, 1, 0, 1},
						{630, 0, 3, 234, 234, 2, 3, 1, 2, 1},
						{660, 2, 3, 134, 222, 1, 0, 1, 0, 0},
						{700, 0, 2, 48, 11, 0, 1, 1, 0, 3},
						{720, 0, 2, 12, 12, 0, 0, 1, 0, 4},
						{750, 9, 1, 3, 2, 2, 5, 4, 2, 6},
						
						};
					break;
			case 2:
				stageTable = new int[][]{
						{20, 3, 3, 123, 242, 2, 0, 1, 0, 1},//start
						{70, 0, 4, 1456, 2342, 2, 0, 0, 2, 2},
						
						{100, 2, 3, 134, 222, 0, 1, 2, 0, 1},
						{140, 2, 4, 1234, 1111, 1, 2, 0, 2, 0},
						{180, 0, 4, 1367, 1223, 1, 0, 1, 0, 3},
						
						{240, 0, 4, 1346, 4434, 0, 4, 1, 0, 1},
						{280, 0, 4, 1346, 4434, 1, 4, 0, 0, 3},

						{350, 5, 2, 48, 11, 0, 1, 1, 0, 0},
						{390, 0, 1, 2, 1, 2, 0, 1, 2, 2},
						{420, 1, 1, 2, 2, 2, 0, 1, 0, 0},
						{450, 4, 3, 234, 234, 2, 3, 0, 2, 1},
							
						{480, 2, 3, 134, 222, 1, 0, 1, 0, 2},
						{500, 7, 1, 2, 3, 2, 0, 1, 0, 1},
						{550, 0, 2, 12, 12, 0, 0, 1, 0, 4},	
						{570, 0, 3, 345, 333, 0, 2, 1, 0, 1},
						{600, 1, 1, 2, 2, 2, 0, 1, 0, 1},
									
						{630, 0, 3, 234, 234, 2, 3, 1, 2, 1},
						{660, 2, 3, 134, 222, 1, 0, 1, 0, 2},
						{700, 0, 2, 48, 11, 0, 1, 1, 0, 3},
						{720, 0, 2, 12, 12, 0, 0, 1, 0, 4},
						{780, 8, 1, 3, 2, 2, 5, 5, 2, 6},//end
						
					};
				break;
			case 3:
                stageTable = new int[][]{
						{20, 0, 3, 123, 242, 2, 0, 1, 0, 2},//start
						{70, 1, 4, 1456, 2342, 2, 0, 0, 2, 1},
						
						{100, 2, 3, 134, 222, 0, 1, 2, 0, 3},
						{140, 3, 4, 1234, 1111, 1, 2, 0, 2, 3},
						{180, 0, 4, 1367, 1223, 1, 0, 1, 0, 2},
						
						{240, 0, 4, 1346, 4434, 0, 4, 1, 0, 3},
						{280, 2, 4, 1346, 4434, 1, 4, 0, 0, 6},

						{350, 1, 2, 48, 11, 0, 1, 1, 0, 4},
						{390, 0, 1, 2, 1, 2, 0, 1, 2, 2},
						{420, 1, 1, 2, 2, 2, 0, 1, 0, 0},
						{450, 0, 3, 234, 234, 2, 3, 0, 2, 2},
							
						{480, 2, 3, 134, 222, 1, 0, 1, 0, 2},
						{500, 7, 1, 2, 3, 2, 0, 1, 0, 1},
						{550, 0, 2, 12, 12, 0, 0, 1, 0, 4},	
						{570, 5, 3, 345, 333, 0, 2, 1, 0, 5},
						{600, 1, 1, 2, 2, 2, 0, 1, 0, 1},
									
						{630, 0, 3, 234, 234, 2, 3, 1, 2, 1},
						{660, 2, 3, 134, 222, 1, 0, 1, 0, 2},
						{700, 0, 2, 48, 11, 0, 1, 1, 0, 3},
						{720, 0, 2, 12, 12, 0, 0, 1, 0, 4},
						{780, 6, 1, 3, 2, 2, 5, 6, 2, 6},//end
						
					};
				break;
	
			case 4:
                stageTable = new int[][]{
						{20, 0, 3, 123, 242, 2, 0, 1, 0, 2},//start
						{70, 1, 4, 1456, 2342, 2, 0, 0, 2, 1},
						
						{100, 2, 3, 134, 222, 0, 1, 2, 0, 3},
						{140, 3, 4, 1234, 1111, 1, 2, 0, 2, 3},
						{180, 0, 4, 1367, 1223, 1, 0, 1, 0, 2},
						
						{240, 0, 4, 1346, 4434, 0, 4, 1, 0, 3},
						{280, 2, 4, 1346, 4434, 1, 4, 0, 0, 6},

						{350, 1, 2, 48, 11, 0, 1, 1, 0, 4},
						{390, 0, 1, 2, 1, 2, 0, 1, 2, 2},
						{420, 1, 1, 2, 2, 2, 0, 1, 0, 0},
						{450, 0, 3, 234, 234, 2, 3, 0, 2, 2},
							
						{480, 2, 3, 134, 222, 1, 0, 1, 0, 2},
						{500, 7, 1, 2, 3, 2, 0, 1, 0, 1},
						{550, 0, 2, 12, 12, 0, 0, 1, 0, 4},	
						{570, 5, 3, 345, 333, 0, 2, 1, 0, 5},
						{600, 1, 1, 2, 2, 2, 0, 1, 0, 1},
									
						{630, 0, 3, 234, 234, 2, 3, 1, 2, 1},
						{660, 2, 3, 134, 222, 1, 0, 1, 0, 2},
						{700, 0, 2, 48, 11, 0, 1, 1, 0, 3},
						{720, 0, 2, 12, 12, 0, 0, 1, 0, 4},
						{780, 6, 1, 3, 2, 2, 5, 7, 2, 6},//end
						
					};
				break;
				
			case 5:
                stageTable = new int[][]{
						{20, 0, 3, 123, 242, 2, 0, 1, 0, 2},//start
						{70, 1, 4, 1456, 2342, 2, 0, 0, 2, 1},
						
						{100, 2, 3, 134, 222, 0, 1, 2, 0, 3},
						{140, 3, 4, 1234, 1111, 1, 2, 0, 2, 3},
						{180, 0, 4, 1367, 1223, 1, 0, 1, 0, 2},
						
						{240, 0, 4, 1346, 4434, 0, 4, 1, 0, 3},
						{280, 2, 4, 1346, 4434, 1, 4, 0, 0, 6},

						{350, 1, 2, 48, 11, 0, 1, 1, 0, 4},
						{390, 0, 1, 2, 1, 2, 0, 1, 2, 2},
						{420, 1, 1, 2, 2, 2, 0, 1, 0, 0},
						{450, 0, 3, 234, 234, 2, 3, 0, 2, 2},
							
						{480, 2, 3, 134, 222, 1, 0, 1, 0, 2},
						{500, 7, 1, 2, 3, 2, 0, 1, 0, 1},
						{550, 0, 2, 12, 12, 0, 0, 1, 0, 4},	
						{570, 5, 3, 345, 333, 0, 2, 1, 0, 5},
						{600, 1, 1, 2, 2, 2, 0, 1, 0, 1},
									
						{630, 0, 3, 234, 234, 2, 3, 1, 2, 1},
						{660, 2, 3, 134, 222, 1, 0, 1, 0, 2},
						{700, 0, 2, 48, 11, 0, 1, 1, 0, 3},
						{720, 0, 2, 12, 12, 0, 0, 1, 0, 4},
						{780, 6, 1, 3, 2, 2, 5, 8, 2, 6},//end
						
					};
				break;
				}
	}
	
	/**
	 * Six rows of eleven columns, matching the shape of speedTable.
	 */
	static int[][] levelTable = { {4, 4, 6, 6, 4, 4, 3, 2, 3, 3, 3},
										{6, 6, 5, 8, 6, 6, 3, 2, 3, 3, 3},
										{8, 8, 5, 10, 8, 8, 3, 2, 3, 3, 3},
										{8, 10, 5, 10, 12, 6, 3, 2, 3, 3, 3},
										{8, 8, 5, 10, 14, 6, 3, 2, 3, 3, 3},
										{8, 8, 5, 10, 15, 6, 3, 2, 3, 3, 3},
									 };
	
	
	/**
	 * Per-frame pixel steps indexed [stage][bulletType]: six stage rows and eleven bulletType
	 * columns.
	 */
	static byte speedTable[][]= {
		{ 8,  8, 8, 8, 8,  8,  5,4, 5, 5, 4},
		{ 9,  9, 9,  9,9, 10,  6, 5,6, 6,4},
		{10, 10,11, 11, 11,8,  6,5,6, 6,4},
		{12, 12, 12,14, 15, 12,  6,5,6, 6,4},
		{12, 12, 12, 14,16, 18,    6,5,6, 6,4},
		{12, 12, 12, 14,16, 18,    6,5,6, 6,4}
		
	};
	
	
}
