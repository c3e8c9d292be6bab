/*
 * Turns libGDX touch events and arrow-button presses into moves, lifts and rotations of the
 * selected room objects. One of three tools is active at a time, chosen by the drag mode in
 * setDragMode; pointer 0 drives pan or up drags and a second pointer switches to the rotate tool.
 * The dirty flag marks that the active tool's visuals are shown: refreshSelection sets it,
 * updateBoundingBoxes clears it, and most handlers act only while it is set. Arrow presses go
 * through RepeatTask, which applies one step at once and, after a held 0.5 s long press, repeats
 * every frame.
 */
package app.ui.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

import app.flooring.poi.Furniture2;
import app.flooring.poi.ItemNode;
import app.quadenix.room.layout.PickListener;
import app.quadenix.room.layout.RoomController;
import app.scene.tool.AngleDragTool;
import app.scene.tool.ObjectTool;
import app.scene.tool.PlanarDragTool;
import app.scene.tool.TranslateTool;
import app.ui.picking.CollisionType;
import app.ui.picking.LongPressTimer;
import app.ui.selection.SelectionSet;
import app.geom.vector3.Vector32;
import app.assets.Assets;
import app.input.ClickSettings;
import app.engine.scene.view.gdx.engine.CameraProvider;
import engine.collections.InnerArray;
import render.pbr.shaders.CursorUtils;

import java.util.Map;

public class TouchController implements InputProcessor, SceneListener, Disposable, PickListener
{
	/**
	 * Selects the tool that setDragMode activates: ROTATE uses rotateTool, UP uses upTool, MOVE
	 * and MOVE_SIDE both use panTool, and NONE leaves no active tool.
	 */
	public enum DragMode
	{
		MOVE, ROTATE, UP, MOVE_SIDE, NONE
	}

	public enum Direction
	{
		FORWARD, BACKWARD, LEFT, RIGHT
	}

	/**
	 * While false, touch handlers return false at once and setDragMode changes nothing;
	 * stopInteraction clears it and enable sets it again.
	 */
	public boolean            enabled;
	/**
	 * Set by suppressDrag and cleared by resumeDrag, enable and refreshSelection; while set, touch
	 * events are ignored and syncState does not re-check the drag mode.
	 */
	public boolean            suppressed;
	/**
	 * True while the active tool is shown. Touch handlers return this value, so events are
	 * reported as consumed only while a tool is shown.
	 */
	public boolean            dirty;
	public TranslateTool  upTool;
	public PlanarDragTool panTool;
	public AngleDragTool  rotateTool;
	public final RoomController sceneState;
	public ObjectTool     activeTool;
	public DragMode       dragMode;
	public final CameraProvider                    scene;
	public PhysicsSolver physicsSolver;
	public ArrowGuide    moveHelper;
	/**
	 * Decided for each drag in beginDrag from mask bit 2 and the orientation; it gates every later
	 * use of moveHelper.
	 */
	public boolean            usesHelper;
	public final LongPressTimer   longPressTimer;
	public final RepeatTask       repeatTask = new RepeatTask();
	public Direction          lastDirection;

	/**
	 * Its mask holds the allowed moves as bits (1 move, 2 up, 4 rotate); when it has no selection,
	 * every handler treats the mask as 7, all allowed.
	 */
	public SelectionSet orientationState;

	/**
	 * Position of the last pointer-0 press; -1,-1 means no press is recorded, which touchUp checks
	 * before its tap test, and endDrag restores that value.
	 */
	public final Vector2 pressStart  = new Vector2(-1, -1);
	/**
	 * Where the second finger went down, forwarded to the rotate tool as pointer 1.
	 */
	public final Vector2 rotateStart = new Vector2(-1, -1);
	/**
	 * Latest pointer-0 position, replayed to the rotate tool as pointer 0 when a second finger
	 * starts a rotation.
	 */
	public final Vector2 dragPoint   = new Vector2(-1, -1);


	public TouchController(final RoomController sceneState, final CameraProvider cameraProvider)
	{
		scene = cameraProvider;
		enabled = true;
		suppressed = false;
		this.sceneState = sceneState;
		longPressTimer = new LongPressTimer();
	}


	/**
	 * Same sequence as startMove but for the up tool: hide the old tool and clear dirty, switch
	 * mode, resync the selection box, then show the new tool and set dirty again.
	 */
	@Override
	public void refresh()
	{
		updateBoundingBoxes();
		setDragMode(DragMode.UP);
		syncState();
		refreshSelection();
	}


	/**
	 * Recomputes the bounds of every room object, then hides the active tool and clears dirty if
	 * it was shown; refreshSelection does the reverse.
	 */
	public final void updateBoundingBoxes()
	{
		final InnerArray.InnerArrayIterator<Furniture2> objects = new InnerArray.InnerArrayIterator<>(this.sceneState.roomObjects);
		while (objects.hasNext())
		{
			objects.next().updateBounding(false, true);
		}

		if (activeTool != null && enabled && dirty)
		{
			activeTool.onHide();
			dirty = false;
		}
	}


	public void enable()
	{
		enabled = true;
		suppressed = false;
	}


	/**
	 * Acts only when enabled and not already shown, so a second call does not show the tool twice.
	 * Without an active tool, dirty stays false and later touches are not consumed.
	 */
	public final void refreshSelection()
	{
		if (enabled && !dirty)
		{
			final InnerArray.InnerArrayIterator<Furniture2> objects = new InnerArray.InnerArrayIterator<>(this.sceneState.roomObjects);
			while (objects.hasNext())
			{
				objects.next().updateBounding(false, true);
			}

			if (activeTool != null)
			{
				activeTool.onShow();
				activeTool.updateGrid(sceneState.selectionBox);
				dirty = true;
				suppressed = false;
			}
		}
	}


	/**
	 * Starts a drag on the current selection and picks the drag mode from its allowed moves.
	 *
	 * @param x       touch down X position
	 * @param y       touch down Y position
	 * @param pointer touch pointer index
	 */
	public void beginDrag(int x, int y, int pointer)
	{
		// mask bits: 1 = move, 2 = up, 4 = rotate; all allowed without a selection mask
		int flags = orientationState.hasSelection() ? orientationState.mask : 7;
		// Bit 1 allows plain moves; without it, and without the up helper chosen, the method
		// returns before changing the mode or locking the editor.
		boolean translation = (flags & 1) == 1;
		/* Objects on floor and wall get no up helper. */
		usesHelper = (flags & 2) == 2 && orientationState.orientation != Model3D.Orientation.floor_and_wall;
		// When no up helper is used, the physics solver is switched on for the drag.
		if (usesHelper)
		{
			this.moveHelper.reset();
			this.moveHelper.show();
		}
		else
		{
			this.moveHelper.hide(true);
			physicsSolver.setEnabled(true);
		}
		final DragMode newDrageMode;
		// The up mode is chosen only if the helper reports its up handle selected; otherwise a
		// move mode is used.
		if (usesHelper && moveHelper.upSelected)
		{
			newDrageMode = DragMode.UP;
		}
		else
		{
			if (!translation)
			{
				return;
			}
			// Objects on floor and wall slide sideways with MOVE_SIDE; all others use MOVE.
			newDrageMode = orientationState.orientation == Model3D.Orientation.floor_and_wall ? DragMode.MOVE_SIDE : DragMode.MOVE;
		}

		// Setting the mode first lets hideHandles show only the new mode's grid, and
		// refreshSelection then shows the new tool; if a tool was already shown, dirty is set and
		// refreshSelection does nothing.
		setDragMode(newDrageMode);
		sceneState.rebuildSelectionBox();
		hideHandles();
		refreshSelection();
		if (usesHelper)
		{
			this.moveHelper.placeAt(x, y);
		}

		// The scene editor stays locked for the whole drag; endDrag unlocks it.
		sceneState.floorManager.sceneEditor.setLocked(true);

		// Forwards the starting press to the chosen tool as button 0.
		activeTool.touchDown(x, y, pointer, 0);
	}


	/**
	 * Hides the tool and helper, then disables the controller; touch input stays ignored until
	 * enable is called.
	 */
	public void stopInteraction()
	{
		updateBoundingBoxes();
		if (usesHelper)
		{    this.moveHelper.hide(true);    }
		enabled = false;
	}


	/**
	 * Hides the tool without clearing dirty, so resumeDrag can show it again; hide is passed
	 * straight to the helper.
	 */
	public void suppressDrag(boolean hide)
	{
		if (enabled && activeTool != null)
		{
			activeTool.onHide();

			if (usesHelper)
			{    this.moveHelper.hide(hide);    }

			suppressed = true;
		}
	}


	/**
	 * Refits the grid before showing the tool, and puts the helper back at its last recorded
	 * screen position.
	 */
	public void resumeDrag()
	{
		if (enabled && (activeTool != null))
		{
			syncState();
			activeTool.onShow();
			if (usesHelper)
			{    this.moveHelper.placeAt(moveHelper.lastX, moveHelper.lastY);    }
			suppressed = false;
		}
	}


	/**
	 * Ends a drag begun by beginDrag: hides the tool and helper, forgets the press point and
	 * unlocks the editor. The drag mode and usesHelper are left unchanged.
	 */
	public void endDrag()
	{
		updateBoundingBoxes();

		if (usesHelper)
		{
			this.moveHelper.hide(true);
		}
		pressStart.set(-1, -1);

		sceneState.floorManager.sceneEditor.setLocked(false);
	}


	/**
	 * Resets the rotate tool's angles, then shows only the grid that belongs to the current mode,
	 * and only while dirty; every other tool's grid is hidden.
	 */
	public void hideHandles()
	{
		if (rotateTool != null)
		{
			rotateTool.currentAngle = 0f;
			rotateTool.referenceAngle = 0f;
			rotateTool.angleOffset = 0f;
			if (dragMode == DragMode.ROTATE && dirty)
			{    rotateTool.showGrid();    }
			else
			{    rotateTool.gridObj.hide();    }
		}

		if (panTool != null)
		{
			if ((dragMode == DragMode.MOVE || dragMode == DragMode.MOVE_SIDE) && dirty)
			{   panTool.showGrid();    }
			else
			{   panTool.gridObj.hide();    }
		}

		if (upTool != null)
		{
			if (dragMode == DragMode.UP && dirty)
			{   upTool.showGrid();    }
			else
			{   upTool.gridObj.hide();    }
		}

		syncState();
	}


	/**
	 * Swaps tool visuals only when the old tool was shown; otherwise the switch is silent and
	 * refreshSelection shows the new tool later. If the old and new tools are the same object, it
	 * is hidden and shown again.
	 */
	public void setDragMode(DragMode newMode)
	{
		if (enabled)
		{
			ObjectTool oldTool = activeTool;

			dragMode = newMode;
			switch (dragMode)
			{
				case ROTATE:
					activeTool = rotateTool;
					break;
				case UP:
					activeTool = upTool;
					break;
				case MOVE:
					activeTool = panTool;
					break;
				case MOVE_SIDE:
					activeTool = panTool;
					break;
				default:
					activeTool = null;
					break;
			}

			if (oldTool != null && dirty)
			{
				oldTool.onHide();
				if (activeTool != null)
				{    activeTool.onShow();    }
			}
		}
	}


	/**
	 * A pointer-0 press only records its position and is forwarded, and it always returns false so
	 * other processors still see it. A second pointer starts a rotation when mask bit 4 allows it
	 * and the object is not floor_and_wall.
	 */
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button)
	{
		if (!enabled || suppressed)
		{    return false;    }

		if (pointer == 0)
		{
			if (dirty)
			{
				dragPoint.set(screenX, screenY);
				pressStart.set(screenX, screenY);
				if (activeTool != null)
				{
					activeTool.touchDown(screenX,  screenY, pointer, button);
				}
			}
			return false;
		}

		int flags = orientationState.hasSelection() ? orientationState.mask : 7;
		final boolean rotateOk = (flags & 4) == 4 && orientationState.orientation != Model3D.Orientation.floor_and_wall;
		if (rotateOk)
		{
			if (pointer == 1)
			{
				if (dirty)
				{
					if (activeTool != rotateTool)
					{
						rotateStart.set(screenX, screenY);

						if (usesHelper)
						{
							if (moveHelper.isVisible())
							{    moveHelper.hide(true);    }
						}

						if (activeTool != null && !dirty)
						{    activeTool.onHide();    }
						setDragMode(DragMode.ROTATE);

						// While dirty is set, setDragMode hides the old tool and shows the rotate
						// tool; this catches the case where it was cleared.
						if (!dirty)
						{    activeTool.onShow();    }

						// The rotate tool receives both fingers in order, the stored first-finger
						// point as pointer 0 and then the new one as pointer 1, so it starts from
						// both positions.
						activeTool.updateGrid(sceneState.selectionBox);
						// first finger, then second finger
						activeTool.touchDown((int) dragPoint.x, (int) dragPoint.y, 0, button);
						activeTool.touchDown((int) rotateStart.x, (int) rotateStart.y, 1, button);
					}
					else
					{
						// With rotation already active, only the second finger's new press is
						// forwarded.
						rotateStart.set(screenX, screenY);
						activeTool.touchDown((int) rotateStart.x, (int) rotateStart.y, 1, button);
					}
				}
			}
		}

		return dirty;
	}


	/**
	 * Pointer-0 moves are forwarded only once the finger is farther than the click precision from
	 * the press. For example, with a precision of 10, a press at (100,100) dragged to (106,106) is
	 * about 8.5 away and is ignored, so a tap does not move the object.
	 */
	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer)
	{
		if (!enabled || suppressed)
		{    return false;    }

		if (pointer == 0)
		{
			if (dirty && pressStart.dst(screenX, screenY) > Assets.screenDensity.clicPrecision)
			{
				dragPoint.set(screenX, screenY);
				if (usesHelper && moveHelper.isVisible())
				{    moveHelper.hide(true);    }

				if (activeTool != null)
				{
					activeTool.touchDragged(screenX, screenY, pointer);
				}
			}
			return false;
		}
		else if (dirty && pointer == 1 && activeTool == rotateTool)
		{    activeTool.touchDragged(screenX, screenY, pointer);    }

		return dirty;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button)
	{
		ClickSettings cs = (ClickSettings) CursorUtils.getClickSettings(); cs.refresh();
		// The projected y counts from the bottom of the screen, so it is subtracted from this
		// height to get the top-down y that the helper uses.
		float screenHeight = cs.getHeight();

		if (!enabled || suppressed)
		{    return false;    }

		if (pointer == 0 && activeTool != rotateTool)
		{
			// A release within click precision of the press counts as a tap; it is left to other
			// processors and does not end the tool's drag.
			if (dirty && pressStart.x >= 0 && pressStart.y >= 0
				&& Vector2.dst(pressStart.x, pressStart.y, screenX, screenY) <= Assets.screenDensity.clicPrecision)
			{    return false;    }

			// Puts the helper back over the first selected object's projected screen position.
			if (dirty && sceneState.objectStore.selected.size > 0)
			{
				Vector3 retSelection = sceneState.objectStore.selected
					.get(0).getPosition().cpy();
				Vector32 screenCoord = scene.camera.project(
					retSelection.x, retSelection.y, retSelection.z);

				if (usesHelper)
				{    moveHelper.placeAt((int) screenCoord.x, (int) (screenHeight - screenCoord.y));    }
			}
			if (activeTool != null)
			{    activeTool.touchUp(screenX, screenY, pointer, button);    }
		}

		// Rotation ends only when no finger is down; the controller then returns to the up tool if
		// the helper's up handle was selected, or to the move tool otherwise.
		if (dirty && !Gdx.input.isTouched())
		{
			if (activeTool == rotateTool)
			{
				activeTool.touchUp(screenX, screenY, pointer, button);
				if (usesHelper)
				{
					if (moveHelper.upSelected)
					{
						updateBoundingBoxes();

						setDragMode(DragMode.UP);
						syncState();
						refreshSelection();
					}
					else
					{
						startMove();
					}

				}
				else
				{
					startMove();
				}

				if (dirty && sceneState.objectStore.selected.size > 0)
				{
					Vector3 retSelection = sceneState.objectStore.selected
						.get(0).getPosition().cpy();
					Vector32 screenCoord = scene.camera.project(
						retSelection.x, retSelection.y, retSelection.z);

					if (usesHelper)
					{    moveHelper.placeAt((int) screenCoord.x, (int) (screenHeight - screenCoord.y));    }
				}
			}
		}

		// Lifting the second finger while another stays down is forwarded to the rotate tool as
		// pointer 1.
		if (activeTool != null && activeTool == rotateTool && pointer == 1)
		{
			activeTool.touchUp(screenX, screenY, pointer, button);
		}
		return dirty;
	}


	/**
	 * Falls back from UP or ROTATE to a move mode when the selection forbids them, using the same
	 * mask and orientation rules as beginDrag and touchDown. For example, mask 5 gives 5 & 2 = 0,
	 * so upBlocked is true and UP becomes MOVE, or MOVE_SIDE for floor_and_wall.
	 */
	public void updateDragMode(final int screenX, final int screenY)
	{
		final int flags = orientationState.hasSelection() ? orientationState.mask : 7;
		final boolean upBlocked = !((flags & 2) == 2 && orientationState.orientation != Model3D.Orientation.floor_and_wall);
		final boolean rotationBlocked = (flags & 4) != 4 || orientationState.orientation == Model3D.Orientation.floor_and_wall;

		if (dragMode != null)
		{
			switch( dragMode )
			{
				case UP:
					if (upBlocked)
					{    setDragMode(orientationState.orientation == Model3D.Orientation.floor_and_wall ? DragMode.MOVE_SIDE : DragMode.MOVE);    }
					break;
				case ROTATE:
					if (rotationBlocked)
					{    setDragMode(orientationState.orientation == Model3D.Orientation.floor_and_wall ? DragMode.MOVE_SIDE : DragMode.MOVE);    }
					break;
				default:
					break;
			}

			if (usesHelper)
			{    this.moveHelper.placeAt(screenX, screenY);    }
		}
	}


	/**
	 * Rebuilds the selection box and refits the active tool's grid to it. While a helper drag is
	 * shown and not suppressed, it first re-checks the drag mode at the current pointer position,
	 * which may switch tools.
	 */
	public void syncState()
	{
		sceneState.rebuildSelectionBox();

		if (activeTool != null)
		{
			if (usesHelper && dirty)
			{
				if (!suppressed)
				{    updateDragMode(Gdx.input.getX(), Gdx.input.getY());    }
			}
			activeTool.updateGrid(sceneState.selectionBox);
		}
	}


	/**
	 * Nothing is done on load; single item updates and child changes resync the grid below.
	 */
	@Override
	public void onPoisLoaded(Map<Furniture2, InnerArray<ItemNode>> poiLinks)
	{
	}


	@Override
	public void onPoiUpdated(ItemNode itemNode)
	{
		syncState();
	}


	@Override
	public void onChildChanged(Furniture2 parent, ItemNode itemNode, boolean added)
	{
		syncState();
	}


	@Override
	public void onObjectHovered(final BasicObj object)
	{
	}


	@Override
	public void onObjectRemoved(BasicObj object)
	{
	}


	@Override
	public boolean keyDown(int keycode)
	{
		return false;
	}


	@Override
	public boolean keyUp(int keycode)
	{
		return false;
	}


	@Override
	public boolean keyTyped(char character)
	{
		return false;
	}


	@Override
	public boolean mouseMoved(int screenX, int screenY)
	{
		return false;
	}


	@Override
	public boolean scrolled(float amountX, float amountY)
	{
		return false;
	}


	@Override
	public boolean touchCancelled(int screenX, int screenY, int pointer, int button)
	{
		return false;
	}


	/**
	 * Removes each tool that was set and drops the references; later mode switches then select a
	 * null tool.
	 */
	@Override
	public void dispose()
	{
		if (panTool != null)
		{    panTool.remove();    }
		if (upTool != null)
		{    upTool.remove();    }
		if (rotateTool != null)
		{    rotateTool.remove();    }
		panTool = null;
		upTool = null;
		rotateTool = null;
	}


	/**
	 * Hides the current tool, switches to the move tool, refits and shows it; touchUp calls it
	 * when a rotation ends without the up handle selected.
	 */
	@Override
	public void startMove()
	{
		updateBoundingBoxes();
		setDragMode(DragMode.MOVE);
		syncState();
		refreshSelection();
	}


	/**
	 * Records the direction and queues one step for the current drag mode; the result reports
	 * whether the mouse button is still held.
	 */
	@Override
	public boolean onForwardPress(int button)
	{
		lastDirection = Direction.FORWARD;
		repeatTask.schedule(lastDirection, dragMode, button);
		return Gdx.input.isButtonPressed( button );
	}


	@Override
	public boolean onBackwardPress(int button)
	{
		lastDirection = Direction.BACKWARD;
		repeatTask.schedule(Direction.BACKWARD, dragMode, button);
		return Gdx.input.isButtonPressed( button );
	}


	@Override
	public boolean onLeftPress(int button)
	{
		lastDirection = Direction.LEFT;
		repeatTask.schedule(Direction.LEFT, dragMode, button);
		return Gdx.input.isButtonPressed( button );
	}


	@Override
	public boolean onRightPress(int button)
	{
		lastDirection = Direction.RIGHT;
		repeatTask.schedule(Direction.RIGHT, dragMode, button);
		return Gdx.input.isButtonPressed( button );
	}


	/**
	 * Runs 0.5 s after the first step and starts the per-frame RepeatTask while the button is
	 * held, unless that task is already queued.
	 */
	public class LongPressTask extends Timer.Task
	{
		public int button;


		@Override
		public void run()
		{
			// Hold button longer than 0.5s for long press.
			if( Gdx.input.isButtonPressed( button ) )
			{
				RepeatTask repeat = repeatTask;
				// Schedule the {@link RepeatTask} for the next frame.
				if (longPressTimer.elapsed() > 0.5f && !repeat.isScheduled())
				{    Timer.schedule(repeat, Math.min(Gdx.graphics.getDeltaTime(), 1f / 30f));   }
			}
		}
	}


	/**
	 * Applies one arrow step for the current drag mode, and repeats it
	 * every frame while the button stays pressed after a 0.5s long press.
	 */
	public class RepeatTask extends Timer.Task
	{
		public Direction direction;
		public int       button;
		public DragMode  mode;
		public LongPressTask   longPressTask;
		/**
		 * True for the first run after schedule; that run starts the long-press wait instead of
		 * rescheduling itself directly.
		 */
		public boolean              pending;


		@Override
		public void run()
		{
			// Update
			switch (mode)
			{
				case ROTATE:
					if (direction == Direction.FORWARD || direction == Direction.BACKWARD)
					{
						// Forward turns by +1 and backward by -1 for each step; left and right do
						// nothing in this mode.
						final float step = direction == Direction.FORWARD ? 1.0F : -1.0F;
						final AngleDragTool rotate = rotateTool;
						final Vector3 center = new Vector3();
						rotate.scene.averageCenter(center);
						final SelectionSet selection = rotate.scene.objectStore;
						rotate.currentAngle = rotate.currentAngle - rotate.rotateObjects(selection.selected, step, selection.orientation, false, center);
						final BasicObj first = rotate.scene.objectStore.selected.get(0);
						// A snapshot of the selection is recorded after every step.
						rotate.scene.recordSnapshot(rotate.scene.objectStore.selected);
						rotate.normalizeAngle();
					}
					break;

				case MOVE:
				case MOVE_SIDE:
					switch (direction)
					{
						case RIGHT:
							// Each step drags the selection by 5 on the screen axes: right +x,
							// left -x, forward -y, backward +y.
							panTool.dragObjects(new Vector2(5, 0));
							break;
						case LEFT:
							panTool.dragObjects(new Vector2(-5, 0));
							break;
						case FORWARD:
							panTool.dragObjects(new Vector2(0, -5));
							break;
						case BACKWARD:
							panTool.dragObjects(new Vector2(0, 5));
							break;
					}
					break;

				case UP:
					if (direction == Direction.FORWARD || direction == Direction.BACKWARD)
					{
						// Forward lifts the selection by 5 and backward lowers it by 5.
						final float step = direction == Direction.FORWARD ? 5.0F : -5.0F;
						final TranslateTool up = upTool;
						// pendingDrag is true only while the moves below are applied, and it is
						// cleared before the grid is refitted.
						up.pendingDrag = true;
						Vector3 offset = new Vector3();
						// Ordinal 0 moves along y and 1 along z; any other ordinal keeps a zero
						// offset, so the step moves nothing.
						final int orientation = up.scene.objectStore.orientation.ordinal();
						if (orientation == 0)
						{    offset = new Vector3(0, step, 0);    }
						else if (orientation == 1)
						{    offset = new Vector3(0, 0, step);    }
						for (int index = 0; index < up.scene.objectStore.selected.size; index++)
						{
							// Every selected object gets the same offset, with NO_PHYSIC collision
							// handling.
							up.applyMove(up.scene.objectStore.selected.get(index), offset,
								up.scene.objectStore.orientation, CollisionType.NO_PHYSIC);
						}
						up.pendingDrag = false;
						up.updateGrid(up.scene.selectionBox);
						up.scene.recordSnapshot(up.scene.objectStore.selected);
					}
					break;

				default:
					break;
			}

			// Reschedule
			if (Gdx.input.isButtonPressed(button))
			{
				if (pending)
				{
					pending = false;
					longPressTask = new LongPressTask();
					longPressTask.button = button;
					longPressTimer.running = true;
					longPressTimer.startTime = TimeUtils.millis();
					if (!longPressTask.isScheduled())
					{    Timer.schedule(longPressTask, 0.5f);    }
				}
				else
				{
					// The delay is the last frame time capped at 1/30 s, so repeats come about
					// once per frame and never less often than 30 times a second.
					Timer.schedule(this, Math.min(Gdx.graphics.getDeltaTime(), 1f / 30f));
				}
			}
		}


		/**
		 * Resets the long-press timer and stores the step settings; Timer.post queues the run for
		 * the next frame, and a run that is already queued picks up the new values.
		 */
		public void schedule(final Direction direction, final DragMode mode, final int button)
		{
			longPressTimer.reset();
			this.direction = direction;
			this.button = button;
			this.mode = mode;
			this.pending = true;
			if (!isScheduled())
			{    Timer.post( this );    }
		}
	}
}
