/*
 * Controls the player character: it turns key presses into movement, jumps, climbing, falling,
 * attacks and thrown projectiles, checks them against the stage's tile grid, and draws the sprite.
 * Nearly all state is static and shared, so one instance acts for the whole game. Input methods
 * such as moveLeft, startJump or attack only set `state`, `kind`, `frameIndex` and the pending
 * `offsetX`/`offsetY`. `updateFrame` then advances the animation for one tick. `applyOffset`
 * applies the offsets by scrolling the view or moving the sprite, and then calls `updateState` to
 * react to the tiles the sprite now stands on.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BoySprite extends Entity
{

	public static MapRenderer map;
	public static Image frame, endureImage, restImage, fallImage,
						stunImage, jumpFrames[], attackFrames[],
						climbFrames[], walkFrames[], 
						throwFrames[], weaponImage;
	/**
	 * Offsets are in scroll direction: `applyOffset` adds them to the scroll position but
	 * subtracts them from the sprite's position, so a positive `offsetX` moves the sprite left.
	 */
	public static int offsetX, offsetY, startX, startY; // startX/Y为重生坐标
	public static int facing; // 0左, 1右
	public static byte actionKind; // 纵向动作方向, 0向上, 1向下
	public static boolean flashing;
	public static byte energy; // 最高20
	public static byte lives; // 最高9
	public static byte keyCount;
	public static int lifeProgress = 0;	// 累积满1w增一生命值
	public static byte grabIndex;
	public static byte mode;			// 攻击开始时的状态
	public static byte weaponActive;
	public static boolean weaponLoaded;
	/**
	 * One row per slot: [0] x, [1] y, [2] status (0 free, 1 in flight, -1 spent), [3] direction
	 * taken from `facing`.
	 */
	public static int projectiles[][];
	public static int blinkTimer;
	public static int animPhase = 0, frameIndex = 0;

	public BoySprite (GameCanvas canvas)
	{
		super.game = canvas;
		map = GameCanvas.stage;
		loadImages();
	}
	
	/**
	 * Resets the sprite for a new start point, which also becomes the respawn point, and drops the
	 * lazily loaded frame arrays so they are reloaded on first use.
	 */
	public void resetAt (int bX, int bY, int newFacing)
	{
		super.setPosition(bX, bY);
		startX = bX;
		startY = bY;
		facing = newFacing;
		super.size[0] = 20;
		super.size[1] = 30;
		flashing = true;
		energy = 20;
		super.state = 0;
		animPhase = frameIndex = 0;
		offsetX = offsetY = 0;
		mode = weaponActive = keyCount = 0;
		weaponLoaded = false;
		grabIndex = -1;
		blinkTimer = 0;
		actionKind = 0;
		projectiles = null;
		weaponImage = null;
		jumpFrames = null;
		fallImage = null;
		stunImage = null;
		attackFrames = null;
		climbFrames = null;
		throwFrames = null;
	}
	
	/**
	 * Drops the fall, jump, climb and attack images, so the next action that needs them reloads
	 * them from resources.
	 */
	public void releaseFrames ()
	{
		if (fallImage != null)
			fallImage = null;
		if (jumpFrames != null)
			jumpFrames = null;
		if (climbFrames != null)
			climbFrames = null;
		if (attackFrames != null)
			attackFrames = null;
	}
	
	/**
	 * Costs one life, restores full energy and resets the countdown. The first scroll moves the
	 * view back to the stage's base scroll position before the sprite is placed at its start
	 * point.
	 */
	public void respawn ()
	{
		game.playSound(2);
		
		game.scrollView(game.stage.baseX - game.stage.scrollX,
				game.stage.baseY - game.stage.scrollY);
		
		super.setPosition(startX, startY);
		offsetX = offsetY = 0;
		
		lives--;
		state = 0;
		energy = 20;
		flashing = true;
		GameCanvas.timerMinutes = 4;
		GameCanvas.timerSeconds = 60;
	}
	
	/**
	 * Example: with `lifeProgress` at 9500, adding 1200 gives 10700, which grants one life and
	 * leaves 700. Progress is still used up when lives are already at 9.
	 */
	public void addScore (int amount)
	{
		lifeProgress += amount;
		GameCanvas.score += amount;
		if (GameCanvas.score > 999999)
			GameCanvas.score = 999999;
		while (lifeProgress >= 10000) // 累计多个1万也可加多条命
		{
			lifeProgress -= 10000;
			if (lives < 9)
				lives++;
		}
	}
	
	/**
	 * Example: energy 15 becomes 25 and is capped to 20.
	 */
	public void heal ()
	{
		energy += 10;
		if (energy > 20)
			energy = 20;
	}
	
	/**
	 * Rebuilds all 14 slots as free on each pickup. The weapon image is loaded only once and kept
	 * until `fireProjectile` finds no free slot.
	 */
	public void loadWeapon ()
	{
		weaponActive = 1;
		weaponLoaded = true;
		if (weaponImage == null)
			try { weaponImage = Image.createImage("/images/boyweapon.png"); }
			catch (Exception err) { err.printStackTrace(); }
		projectiles = null;
		projectiles = new int[14][4]; // 最多14发子弹
			for (int i = 0; i < projectiles.length; i++)
				projectiles[i][2] = 0;
	}
	
	/**
	 * Claims the first free slot. Slots marked -1 are never picked again, so one `loadWeapon`
	 * gives at most 14 throws. When no free slot is left the weapon is dropped, so later attacks
	 * are melee.
	 */
	public boolean fireProjectile (int projectiles[][], int bx, int by)
	{
		for (int i = 0; i < projectiles.length; i++)
		{
			if (projectiles[i][2] == 0)
			{
				// Spawns 4 px ahead of the body: facing right (1) gives bx - 4, facing left gives
				// bx + 4. The height is 18 px above `by`, or 14 px when attacking from a fall
				// (`mode` 1).
				projectiles[i][0] = bx - ((facing * 2 - 1) * 4);
				projectiles[i][1] = by - 30 + 12 + (mode * 4);
				projectiles[i][2] = 1;
				projectiles[i][3] = facing;
				game.playSound(1);
				return true;
			}
		}
		weaponActive = 0;
		BoySprite.projectiles = null;
		weaponImage = null;
		return false;
	}
	
	/**
	 * `x`/`y` is the target's reference point and `size` its width and height. A projectile hits
	 * when it is within `size[0]` + 11 horizontally, has not passed the target in its direction of
	 * travel, and its y lies between y - `size[1]` and y. The hit projectile is marked -1, so it
	 * stops drawing and cannot hit again.
	 */
	public boolean checkHit (int x, int y, byte size[])
	{	// 判断子弹是否击中目标
		if (weaponActive == 0)
			return false;
		for (int i = 0; i < projectiles.length; i++)
		{
			if (projectiles[i][2] != 1)
				continue; 
			if (Math.abs(projectiles[i][0] - x) <= size[0] + 11 &&
				(projectiles[i][0] - x) * (projectiles[i][3] * 2 - 1) <= 0)
						if (projectiles[i][1] >= y - size[1] && 
							y >= projectiles[i][1])
						{
							projectiles[i][2] = -1;
							return true;
						}
		}
		return false;
	}
	
	/**
	 * Returns column, row, x inside the cell and y inside the cell, using 32x16 cells. Example:
	 * posX 100 and scrollX -40 give 140, so column 4 with 12 px in.
	 */
	public int[] toTileCoords (int scrollX, int scrollY) // 计算实时map坐标
	{
		int[] coords = new int[4];
		coords[0] = (super.posX - scrollX) / 32;
		coords[1] = (posY - scrollY) / 16;
		coords[2] = (super.posX - scrollX) % 32;
		coords[3] = (posY - scrollY) % 16;
		return coords;
	}
	
	/**
	 * Only the first input step is taken here: it sets `state` 1 with `kind` 0 and a pending
	 * offset, and `applyOffset`/`updateState` carry the move out.
	 */
	public void moveLeft ()
	{
		if (state == 4) // 4为攻击动作，不能移动
			return;
		// Pressing toward the side already faced while falling cancels the fall into standing.
		if (facing == 0 && state == 1 && super.kind == 5) // 下落时更换面朝
		{
			frame = restImage;
			state = 0;
			if (fallImage != null)
				fallImage = null;
			attackFrames = null;
			return;
		}
		facing = 0;
		if (state == 1 && super.kind > 1) // 跳起或降落时不能移动
			return;
		
		releaseFrames();
		
		if (grabIndex != -1)
		{
			// Maps `frameIndex` to 0 or 2, so the walk cycle starts on a stepping frame or on the
			// rest frame. Example: 0 becomes 2, 1 becomes 0.
			frameIndex++; 
			frameIndex %= 2;
			frameIndex *= 2;
			state = 1;
			super.kind = 0;
			// While holding on (`grabIndex` set), repeated presses add 4 px to a leftward offset
			// already in progress. A rightward offset is cancelled instead.
			if (offsetX != 0)
			{
				if (offsetX > 0)
					offsetX = 4 + offsetX;
				else
					offsetX = 0;
			}
			else
				offsetX = 8;
			return;
		}
		
		if (state == 0) // 站立状态
		{
			int[] tile = toTileCoords(map.scrollX, map.scrollY);
			// Blocked when the cell to the left, one row up, holds tile 1 and the sprite is still
			// within the first 8 px of its own cell.
			if (map.tileGrid[tile[0] - 1][tile[1] - 1] == 1 && 
					tile[2] <= 8) // 有墙阻挡且未跨越到该格前
				tile = null;
			else
			{
				frameIndex++;
				frameIndex %= 2;
				frameIndex *= 2;
				state = 1;
				super.kind = 0;
				offsetX = 8;
			}
		}
	}

	/**
	 * Mirror of moveLeft: offsets are negative and the wall check uses the cell to the right and
	 * the last 8 px of the current cell.
	 */
	public void moveRight ()
	{
		if (state == 4) // 攻击中不能移动
			return;
		if (facing == 1 && state == 1 && super.kind == 5)
		{
			frame = restImage;
			state = 0;
			if (fallImage != null)
				fallImage = null;
			attackFrames = null;
			return;
		}
		facing = 1;
		if (state == 1 && super.kind > 1)
			return;
		
		releaseFrames();
		
		if (grabIndex != -1)
		{
			frameIndex++;
			frameIndex %= 2;
			frameIndex *= 2;
			state = 1;
			super.kind = 1;
			if (offsetX != 0)
			{
				if (offsetX < 0)
					offsetX = -4 + offsetX;
				else
					offsetX = 0;
			}
			else
				offsetX = -8;
			return;
		}
		
		if (state == 0) // 启动移动模式
		{
			int[] tile = toTileCoords(map.scrollX, map.scrollY);
			if (map.tileGrid[tile[0] + 1][tile[1] - 1] == 1 &&
					tile[2] >= 24) // 有墙阻挡且未跨越到该格前
				tile = null;
			else
			{
				frameIndex++;
				frameIndex %= 2;
				frameIndex *= 2;
				state = 1;
				super.kind = 1; // 向右跑
				offsetX = -8;
			}
		}
	}
	
	/**
	 * Starts a forward jump (`animPhase` 2) only from a standing, settled position when the cell
	 * ahead, one row up, is not a wall. A press while falling instead cancels the fall.
	 */
	public void startJump ()
	{
		if (state == 1 && super.kind == 5)
		{	// 取消下落
			state = 0;
			attackFrames = null;
			return;
		}
		if (state == 0 && offsetY == 0) // 站立时起跳
		{	// 检测跳跃时不会碰到墙壁
			int[] tile = toTileCoords(map.scrollX, map.scrollY);
			if (map.tileGrid[tile[0] + (facing * 2 - 1)][tile[1] - 1] != 1)
			{
				if (jumpFrames == null)
					try
					{
						jumpFrames = new Image[3];
						for (int i = 0; i < jumpFrames.length; i++)
							jumpFrames[i] = Image.createImage("/images/boyj" + (i + 1) + ".png");
					}
					catch (Exception err) { err.printStackTrace(); }
				actionKind = 0;
				grabIndex = -1;
				super.kind = 4; // 跳跃
				state = 1;
				frameIndex = 0;
				animPhase = 2;
			}
		}
	}
	
	/**
	 * Advances or starts an upward climb, or otherwise starts a jump in place. Pressing up while
	 * falling cancels the fall.
	 */
	public void moveUp ()
	{
		actionKind = 0;
		if (state == 1 && super.kind == 5)
		{	// 取消下落
			state = 0;
			fallImage = null;
			if (attackFrames != null)
				attackFrames = null;
			return;
		}
		int[] tile = toTileCoords(map.scrollX, map.scrollY);
		if (state == 1 && (super.kind == 3 || super.kind == 2))
		{	// 攀爬中
			// A climb keeps moving up 4 px per step only while the current cell is tile 2.
			if (map.tileGrid[tile[0]][tile[1]] == 2)
				offsetY = 4;
			tile = null;
			return;
		}
		if (state == 0) // 站立时
		{
			// A tile 2 one row up starts a climb. The x position is first clamped into 8..24 px of
			// the cell. Example: 3 px in gives `offsetX` -5, which moves the sprite 5 px right to
			// 8 px.
			if (map.tileGrid[tile[0]][tile[1] - 1] == 2)
			{
				if (climbFrames == null)
					try
					{
						climbFrames = new Image[2];
						for (int i = 0; i < climbFrames.length; i++)
							climbFrames[i] = Image.createImage("/images/boyc" + (i + 1) + ".png");
					}
					catch (Exception ae) { ae.printStackTrace(); }
				super.kind = 2; // 向上爬
				// x坐标对齐到格子中心
				if (tile[2] < 8)
				{
					offsetX = -8 + tile[2];
					applyOffset();
				}
				else if (tile[2] > 24)
				{
					offsetX = 8 - (32 - tile[2]);
					applyOffset();
				}
				offsetX = 0;
				// An 8 px lift is applied at once to get onto the climbable cell, and then a
				// steady 4 px step is left pending.
				offsetY = 8;
				applyOffset();
				offsetY = 4;
				frameIndex = 0;
				state = 1;
				tile = null;
				return;
			}
			
			if (offsetY == 0) // 处于地面, 静止不动
			{
				if (jumpFrames == null)
					try
					{
						jumpFrames = new Image[3];
						for (int i = 0; i < jumpFrames.length; i++)
							jumpFrames[i] = Image.createImage("/images/boyj" + (i + 1) + ".png");
					}
					catch (Exception err) { err.printStackTrace(); }
				super.kind = 4; // 原地跳
				animPhase = 1;
				frameIndex = 0;
				state = 1;
				tile = null;
			}
		}
	}
	
	/**
	 * Starts a fall when holding on or when standing on anything but tile 5. On tile 5 near the
	 * top of the cell, it starts a downward climb instead.
	 */
	public void moveDown ()
	{
		actionKind = 1;
		if (grabIndex != -1)
		{
			super.kind = 5;
			if (attackFrames != null)
				attackFrames = null;
			state = 1; // 直接开始下落
			try { fallImage = Image.createImage("/images/boyj3.png"); }
			catch (Exception err) { err.printStackTrace(); }
			return;
		}
		int[] tile = toTileCoords(map.scrollX, map.scrollY);
		if (state == 1 && (super.kind == 3 || super.kind == 2))
		{	// 攀爬中
			if (map.tileGrid[tile[0]][tile[1]] == 2)
				offsetY = -4;
			tile = null;
			return;
		}
		if (state == 0)
		{	// 站立
			if (map.tileGrid[tile[0]][tile[1]] != 5)
			{
				super.kind = 5; // 开始下落
				if (attackFrames != null)
					attackFrames = null;
				state = 1;
				try { fallImage = Image.createImage("/images/boyj3.png"); }
				catch (Exception err) { err.printStackTrace(); }
				tile = null;
				return;
			}
			if (tile[3] < 4)
			{	// 处于格子顶部
				if (climbFrames == null)
					try
					{
						climbFrames = new Image[2];
						for (int i = 0; i < climbFrames.length; i++)
							climbFrames[i] = Image.createImage("/images/boyc" + (i + 1) + ".png");
					}
					catch (Exception ae) { ae.printStackTrace(); }
				super.kind = 3; // 向下爬
				// Snaps by 8 px toward the middle of the cell, then drops 16 px at once before the
				// steady 4 px descent.
				if (tile[2] <= 8)
				{	// 左侧
					offsetX = -8;
					applyOffset();
				}
				if (tile[2] >= 24)
				{	// 右侧
					offsetX = 8;
					applyOffset();
				}
				offsetX = 0;
				offsetY = -16;
				applyOffset();
				offsetY = -4;
				frameIndex = 0;
				state = 1;
				tile = null;
			}
		}
	}
	
	/**
	 * Horizontally, the view scrolls only while the new scroll stays within -1008..0 and the
	 * sprite is on the side of the 64..80 band it is walking away from. Otherwise the sprite
	 * itself moves, but only within 0..176 exclusive. Vertically, the view scrolls within -48..0.
	 * Otherwise the sprite moves within 0..208 exclusive, and leaving that range counts as falling
	 * out of the stage.
	 */
	public void applyOffset ()
	{
		if (offsetX != 0)
		{
			if (map.scrollX + offsetX >= -1008 && // 尚有可滚地屏
					map.scrollX + offsetX <= 0 && 
				(super.posX >= 64 || facing == 0) && (super.posX <= 80 || facing == 1))
					// 不超界不滚动，卷屏到头也不滚动
				game.scrollView(offsetX, 0);
			else // 无需滚动则直接应用偏移量
			if (super.posX + (-offsetX) < 176 && super.posX + (-offsetX) > 0)
				super.posX += (-offsetX);
		}

		if (offsetY != 0)
		{
			if (map.scrollY + offsetY >= -48 && // 尚有可滚地屏
				map.scrollY + offsetY <= 0 && // 不超界不滚动，卷屏到头也不滚动
				((offsetY > 0 && posY <= 88) || (offsetY < 0 && posY >= 72)))
					// 上升和下降纵轴滚动的状态不同
				game.scrollView(0, offsetY);
			else // 无需滚动则直接应用偏移量
			if (posY + (-offsetY) < 208 && posY + (-offsetY) > 0)
				posY += (-offsetY);
			else
			{	// 下落出界, 重生
				game.scrollView(game.stage.baseX - game.stage.scrollX,
						game.stage.baseY - game.stage.scrollY);
				super.setPosition(startX, startY);
				offsetX = offsetY = 0;
				super.state = 0;
				flashing = true;
				game.playSound(2);
				// A fall out of the stage costs 4 energy. Only when energy runs out does it take a
				// life, or set the game state to 3 if this was the last life.
				energy -= 4; // 跌死扣4点血
				if (energy <= 0)
				{
					if (lives > 1)
					{
						lives--;
						energy = 20;
					}
					else
					{
						GameCanvas.state = 3;
						GameCanvas.frameCounter = 0;
					}
				}
			}
		}
		
		// The tile checks run only after the move is applied, so they see the new position.
		if (super.state == 1)
		{
			if (!updateState())
				offsetX = offsetY = 0; // 复位偏移
		}
	}
	
	/**
	 * Reacts to the tile under the sprite after a move. Landing in a pit, on a mismatched slope
	 * side, or against a wall mid-jump switches to the tumble (`kind` 6) through `tumble`.
	 */
	private boolean updateState ()
	{
		if (super.kind == 5 || super.state != 1)
			return true;
		if (offsetX != 0 || offsetY != 0 || super.kind == 4) // 处理移动
		{
			int[] tile = toTileCoords(map.scrollX, map.scrollY);
			
			if (super.kind == 0 || super.kind == 1) // 左右移动中
			{
				if (grabIndex == -1) // 脚下为坑时则掉入坑中
				{
					// Walking onto tile 0 starts a tumble once the sprite is 4 px into the cell
					// going right, or within 28 px going left. Holding on skips this check.
					if (map.tileGrid[tile[0]][tile[1]] == 0
							&& ((tile[2] >= 4 && facing == 1) || 
									(tile[2] <= 28 && facing == 0)))
					{
						tumble();
						tile = null;
						return true;
					}
				}

				// Tiles 4 and 3 trip the sprite on their left and right halves respectively.
				if (map.tileGrid[tile[0]][tile[1]] == 4 && tile[2] < 16)
				{
					tumble();
					tile = null;
					return true;
				}
				if (map.tileGrid[tile[0]][tile[1]] == 3 && tile[2] > 16)
				{
					tumble();
					tile = null;
					return true;
				}
				// A wall one row up ahead stops the walk once the sprite passes the middle (16 px)
				// of its cell in the facing direction.
				if (map.tileGrid[tile[0] + (facing * 2 - 1)][tile[1] - 1] == 1 &&
						(tile[2] - 16) * (facing * 2 - 1) > 0)
				{	// 需要触碰墙壁，不能移动
					state = 0;
					frameIndex = 0;
					offsetX = 0;
				}
			}
			else if (super.kind == 2 || super.kind == 3) // 攀爬中
			{
				if (offsetY == 0) // 已经到达目的地
				{
					tile = null;
					return true;
				}
				
				if (actionKind == 0)
				{
					// A climb up ends on tile 5: with tile 5 above and the sprite near the top of
					// its cell, it steps up 16 px onto it. If it is already on tile 5, it nudges
					// up 4 px unless already near the top.
					if (map.tileGrid[tile[0]][tile[1] - 1] == 5 &&
							tile[3] < 4)
					{
						offsetY = 16;
						applyOffset();
						state = 0;
						frameIndex = 0;
						offsetY = 0;
					}
					else if (map.tileGrid[tile[0]][tile[1]] == 5)
					{
						if (tile[3] >= 4)
						{
							offsetY = 4;
							applyOffset();
						}
						state = 0;
						frameIndex = 0;
						offsetY = 0;
					}
				}
				else if (actionKind == 1)
				{
					if (map.tileGrid[tile[0]][tile[1]] == 1 && tile[3] < 4)
					{
						state = 0;
						frameIndex = 0;
						offsetY = 0;
					}
				}
			}
			else if (super.kind == 6)
			{
				// During a tumble, tile 6 is a deadly pit. Tile 1 or 5, or the matching half of a
				// slope, sets landing frame 3 and stops the descent.
				if (map.tileGrid[tile[0]][tile[1]] == 6) // 跌入坑中
				{
					if (lives > 1)
						respawn();
					else
					{
						GameCanvas.state = 3;
						GameCanvas.frameCounter = 0;
						game.playSound(4);
					}
				}
				else if (frameIndex != 2 && (map.tileGrid[tile[0]][tile[1]] == 1 ||
						map.tileGrid[tile[0]][tile[1]] == 5)) // 落地
				{
					frameIndex = 3;
					offsetY = 0; // 落地停止下降
				}
				else if (frameIndex != 2 &&
						((map.tileGrid[tile[0]][tile[1]] == 4 && tile[2] > 16) ||
						 (map.tileGrid[tile[0]][tile[1]] == 3 && tile[2] < 16)))
				{	// 下降至坡面
					frameIndex = 3; // 着陆帧
					offsetY = 0;
				}
			}
			else if (super.kind == 4)
			{
				if (animPhase == 1) // 原地跳
				{
					// A jump in place ends with a tumble if the cell below turned into a pit.
					if (frameIndex == 2 && // 落到地面
							map.tileGrid[tile[0]][tile[1] + 1] == 0) // 脚下已为坑, 掉入坑中
					{
						tumble();
						tile = null;
						return true;
					}
				}
				else
				if (animPhase == 2) // 向前跳
				{
					if (frameIndex == 2)
					{
						if ((map.tileGrid[tile[0]][tile[1] + 1] == 4 && tile[2] < 16) ||
							(map.tileGrid[tile[0]][tile[1] + 1] == 3 && tile[2] > 16))
						{
							tumble();
							tile = null;
							return true;
						}
						else
						if (map.tileGrid[tile[0]][tile[1] + 1] == 0)
						{	// 脚下是坑
							// A gap is cleared when the jump ends within 8 px of a wall tile on
							// the side faced (left) or past 25 px (right).
							if (map.tileGrid[tile[0] - 1][tile[1] + 1] == 1
									&& tile[2] < 8 && facing == 0)
								return true;
							if (map.tileGrid[tile[0] + 1][tile[1] + 1] == 1
									&& tile[2] >= 25 && facing == 1)
								return true;
							tumble();
							tile = null;
							return true;
						}
						else
						
						if (map.tileGrid[tile[0]][tile[1] + 1] == 6)
						{
							if (map.tileGrid[tile[0] + (facing * 2 - 1)][tile[1] + 1] == 1 
									&& (tile[2] >= 31 || tile[2] <= 0))
								return true;
							tumble();
							tile = null;
							return true;
						}
					}
					else
					{	// 可能碰墙
						// During a forward jump, a wall one row up ahead causes a tumble when the
						// sprite is 8 px into its cell going right, or within 24 px going left.
						if (map.tileGrid[tile[0] + (facing * 2 - 1)][tile[1] - 1] == 1 &&
								facing == 1 && tile[2] >= 8 ||
							map.tileGrid[tile[0] + (facing * 2 - 1)][tile[1] - 1] == 1 &&
								facing == 0 && tile[2] <= 24)
						{	// 碰墙
							tumble();
							tile = null;
							return true;
						}
					}
				}
				return true;
			}
			tile = null;
		}
		return true;
	}
	
	/**
	 * Drops the sprite 16 px per `applyOffset` until `updateState` sees a landing.
	 */
	public void tumble ()
	{
		super.kind = 6;
		frameIndex = 0;
		offsetX = 0;
		offsetY = -16;
	}
	
	/**
	 * Called once per tick to pick the image to draw and advance the animation counters. Some
	 * branches also end an action by setting `state` back to 0.
	 */
	public void updateFrame ()
	{
		switch (super.state)
		{
		case 0: // 站立
			frame = restImage;
			animPhase = 0;
			break;
		case 1: // 移动或跳跃
			switch (super.kind)
			{
			case 0: // 向左
			case 1: // 向右
				frameIndex %= 4;
				frame = walkFrames[frameIndex];
				frameIndex++;
				break;
			case 2: // 向上爬
			case 3: // 向下爬
				if (offsetY != 0)
				{
					frameIndex++;
					frameIndex %= 2;
				}
				frame = climbFrames[frameIndex];
				break;
			case 4: // 跳跃
				frame = jumpFrames[frameIndex];
				// Both jumps run frames 0, 1, 2 and back to 0: the sprite rises 16 px on frame 1,
				// drops back on the return to 0, and then stands again.
				if (animPhase == 1) // 垂直移动
				{
					grabIndex = -1;
					frameIndex++; // 0~2三帧
					frameIndex %= 3;
					if (frameIndex == 1) // 中间
						posY -= 16;
					else if (frameIndex == 0) // 回到初始站立位置
						posY += 16;
					if (frameIndex == 0)
					{
						state = 0; // 回到站立
						offsetY = 0;
						animPhase = 0;
					}
				}
				else if (animPhase == 2) // 跳起(水平移动)
				{
					grabIndex = -1;
					frameIndex++;
					frameIndex %= 3;
					// Queues 24 px per tick in the facing direction, because `applyOffset`
					// subtracts the offset from the position.
					offsetX = -(24 * (facing * 2 - 1));
					if (frameIndex == 1)
						posY -= 16;
					else if (frameIndex == 0)
						posY += 16;
					if (frameIndex == 0)
					{
						state = 0;
						offsetX = 0;
						offsetY = 0;
						animPhase = 0;
					}
				}
				break;
			case 5: // 下落
				frame = fallImage;
				break;
			case 6: // 跌落动画
				// Landing frame 3 is shown once as frame 2. The next tick then returns the sprite
				// to standing and sets `kind` 5, so stray input is treated like a fall.
				if (frameIndex == 2)
				{
					state = 0;
					super.kind = 5;
					frameIndex = 0;
					offsetX = 0;
					frame = restImage;
					if (stunImage != null)
						stunImage = null;
					return;
				}
				else if (frameIndex == 3)
					frameIndex--;
				if (stunImage == null)
					try { stunImage = Image.createImage("/images/boyj1.png"); }
					catch (Exception err) { err.printStackTrace(); }
				frame = stunImage;
				break;
			}
			break;
		case 2: // 受伤
			// A hit from frame 0 lasts two ticks before the sprite stands again.
			frameIndex++;
			frameIndex %= 2;
			frame = endureImage;
			offsetX = 0;
			if (frameIndex == 0)
				state = 0; // 回到站立
			break;
		case 4: // 攻击
			if (weaponActive == 0)
				updateMelee();
			else
				updateThrow();
			break;
		}
	}
	
	/**
	 * Plays three frames and restores at frame 3. From standing (`mode` 0) the sprite lunges 4 px
	 * and then 8 px, and the 12 px are taken back at the end. From a fall it lunges 4 px, and that
	 * is taken back too.
	 */
	public void updateMelee () // 空手攻击
	{
		if (frameIndex == 3)
		{	// 动画结束, 复位坐标
			// Returns to the state the attack started from: standing or falling.
			state = mode; 
			frameIndex = 0;
			if (mode == 0)
			{
				if (facing == 1)
					super.posX -= 12;
				else
					super.posX += 12;
				frame = restImage;
			}
			else
			{
				if (facing == 1)
					super.posX -= 4;
				else
					super.posX += 4;
				frame = fallImage;
			}
			return;
		}
		
		if (attackFrames == null)
		{
			try
			{
				attackFrames = new Image[3];
				
				if (mode == 0)
					for (int i = 0; i < attackFrames.length; i++)
						attackFrames[i] = Image.createImage("/images/boyf" + (i+1) + ".png");
				else
					for (int i = 0; i < attackFrames.length; i++)
						attackFrames[i] = Image.createImage("/images/boysf" + (i+1) + ".png");
			}
			catch (Exception err) { err.printStackTrace(); }
		}
		
		frame = attackFrames[frameIndex];
		if (mode == 0)
		{
			switch (frameIndex)
			{
			case 0:
				if (facing == 1) super.posX += 4;
				else super.posX -= 4;
				break;
			case 2:
				if (facing == 1) super.posX += 8;
				else super.posX -= 8;
				break;
			default: break;
			}
		}
		else
		{
			if (frameIndex == 2)
			{
				if (facing == 1) super.posX += 4;
				else super.posX -= 4;
			}
		}
		frameIndex++;
	}
	
	/**
	 * `animPhase` cycles 1, 2, 0. The throw happens on 2, and on 0 the sprite goes back to the
	 * starting state and falls.
	 */
	public void updateThrow () // 持武器时投掷
	{
		animPhase++;
		animPhase %= 3;
		
		if (animPhase == 2)
		{
			if (!fireProjectile(projectiles, super.posX, posY)) 
			{	// 子弹用完
				// With no slot left, `fireProjectile` has already cleared `weaponActive`, so the
				// next tick of state 4 runs `updateMelee`.
				state = 4;
				animPhase = 0;
				frameIndex = 0;
				throwFrames = null;
			}
			else
			{
				if (throwFrames == null)
					try
					{
						throwFrames = new Image[2];
						throwFrames[0] = Image.createImage("/images/boyf4.png");
						throwFrames[1] = Image.createImage("/images/boysf4.png");
					}
					catch (Exception err) { err.printStackTrace(); }
				frame = throwFrames[mode];
			}
		}
		else if (animPhase == 0)
		{
			state = mode;
			super.kind = 5; // 开始下落
		}
	}
	
	// 攻击键处理
	public void attack ()
	{
		// Starting an attack is allowed only while standing or falling. The current `state` is
		// saved in `mode` so the attack can return to it.
		if (state == 0 || (state == 1 && super.kind == 5))
		{	
			mode = this.state;
			frameIndex = 0;
			this.state = 4; // 开始攻击
			return;
		}	
		// In mid-jump or mid-tumble the attack only throws, without changing state.
		if (state == 1 && (super.kind == 4 || super.kind == 6) && weaponActive == 1)
		{
			if (!fireProjectile(projectiles, super.posX, posY))
			{	// 子弹用完
				throwFrames = null;
				return;
			}
			
			if (throwFrames == null)
				try
				{	
					throwFrames = new Image[2];
					throwFrames[0] = Image.createImage("/images/boyf4.png");
					throwFrames[1] = Image.createImage("/images/boysf4.png");
				}
				catch (Exception err) { err.printStackTrace(); }
			frame = throwFrames[0];
			return;
		}
	}
	
	/**
	 * After a reset or respawn, the sprite blinks for 20 renders, skipping every render where
	 * `blinkTimer` % 3 is 1. Images face right, and the left-facing pose is drawn through the
	 * Nokia DirectGraphics horizontal flip.
	 */
	public void render (Graphics g)
	{	
		if (flashing)
		{
			blinkTimer++;
			if (blinkTimer == 20)
			{
				blinkTimer = 0;
				flashing = false;
			}
			if (blinkTimer % 3 != 1) // 闪烁时隔帧不绘制
			{
				if (facing == 1)
					g.drawImage(frame, super.posX - 14, posY - 32,
							g.TOP | g.LEFT);
				else
					DirectUtils.getDirectGraphics(g).drawImage(frame, super.posX - 14, posY - 32,
							g.TOP | g.LEFT, DirectGraphics.FLIP_HORIZONTAL);
			}
		}
		else
			if (facing == 1)
				g.drawImage(frame, super.posX - 14, posY - 32,
					g.TOP | g.LEFT);
			else
				DirectUtils.getDirectGraphics(g).drawImage(frame, super.posX - 14, posY - 32,
					g.TOP | g.LEFT, DirectGraphics.FLIP_HORIZONTAL);
		
		if (weaponActive == 1)
		{
			for (int i = 0; i < projectiles.length; i++)
			{
				if (projectiles[i][2] == 1)
				{
					if (projectiles[i][3] == 1)
						g.drawImage(weaponImage, projectiles[i][0],
								projectiles[i][1] - 4, g.TOP | g.LEFT);
					else
						DirectUtils.getDirectGraphics(g).drawImage(weaponImage, projectiles[i][0] - 11,
								projectiles[i][1] - 4, g.TOP | g.LEFT, DirectGraphics.FLIP_HORIZONTAL);
					// Projectiles move 10 px per render and become spent once x reaches 176 or
					// drops to -12.
					if (projectiles[i][0] >= 176 || 
						projectiles[i][0] <= -12)
						projectiles[i][2] = -1;
					else // 子弹自由运动, 不会落坑或撞墙
						projectiles[i][0] += (10 * (projectiles[i][3] * 2 - 1));
				}
			}
		}
	}
	
	private void loadImages ()
	{
		try
		{
			restImage = Image.createImage("/images/boyrest.png");
			walkFrames = new Image[4];
			walkFrames[0] = Image.createImage("/images/boyw1.png");
			walkFrames[2] = Image.createImage("/images/boyw3.png");
			
			// Slots 1 and 3 share the rest image, so the four-step walk alternates stepping and
			// resting poses.
			walkFrames[1] = restImage; // 复用restImage
			walkFrames[3] = restImage; // 复用restImage
			
			endureImage = Image.createImage("/images/boyendure.png");
		}
		catch (Exception err){ err.printStackTrace(); }
	}
}
