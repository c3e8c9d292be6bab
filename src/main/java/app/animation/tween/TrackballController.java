/*
 * Orbits a perspective camera around a movable target point, driven by keys, mouse wheel and
 * touch. Every touch event is passed first to a pinch detector and a multi-touch detector, whose
 * listeners are the zoom, pan and rotate controllers built in the constructor. Those controllers
 * and the input callbacks set yaw, pitch and pan speeds, which update() applies and decays once
 * per frame. update() also runs the idle timer that starts the animator's automatic camera motion.
 * It ends with constrainPosition, which corrects the new position, writes it to the camera and
 * sets needsSync. The static angle sets are shared by every instance: setAngles fills the base set
 * and setQuality scales it into the current set.
 */
package app.animation.tween;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.TimeUtils;

import app.ui.picking.GeometryUtils;
import app.ui.picking.LongPressTimer;
import app.ui.picking.TouchInputHandler;
import app.poi.controller.PoiController;
import app.flooring.poi.Furniture2;
import collision.obb.Hull;
import collision.obb.OrientedBoundingBox;
import app.assets.Assets;
import engine.collections.InnerArray;
import input.controller.GestureController;
import input.controller.PanController;
import input.controller.PinchZoomController;
import input.controller.RotateController;
import input.controller.ScrollZoomController;
import input.dispatch.Listener;
import input.gesture.MultiTouchDetector;
import input.gesture.PinchDetector;
import input.gesture.TouchDetector;

import java.util.Collection;
import java.util.HashMap;

public class TrackballController extends Manipulator implements Listener,
		Disposable {

	/**
	 * Per-frame offsets added to both target and camera position in update, so panning shifts the
	 * view without turning it.
	 */
	public float panSpeedX, panSpeedY;
	/**
	 * Scale the per-frame pan decay. They are never assigned here, so they stay 0 and pan speed
	 * does not decay until something sets them.
	 */
	public int panDampingX;
	public int panDampingY;
	/**
	 * Millisecond timestamp of the previous update(); 0 marks the first call, which then sees zero
	 * elapsed time.
	 */
	public long lastUpdateTime;
	/**
	 * middleDown stays true while the middle button is held, and update() zeroes pan speed on each
	 * of those frames.
	 */
	public boolean moveForward, moveBackward, middleDown;
	/**
	 * Degrees per frame passed to Vector3.rotate in update(); the yaw axis is world Y and the
	 * pitch axis is the camera's right vector.
	 */
	public float yawSpeed, pitchSpeed;
	/**
	 * Per-frame decay steps, reset in onTouchDragged to a tenth of the current pan speed but never
	 * below 1.
	 */
	public float panMinX, panMinY;

	/**
	 * Set true only when constrainPosition applied a new camera pose, false when it rejected or
	 * skipped one; update() keeps it false while animating.
	 */
	public boolean needsSync;
	/**
	 * locked turns constrainPosition into a no-op, and disabled keeps the idle animation from
	 * starting.
	 */
	public boolean animating, disabled, locked;
	public DragMode previousDragMode;

	/**
	 * Shared by all instances; setQuality writes it, and onScrolled uses its roll as the zoom
	 * step.
	 */
	public final static Angles currentAngles = new Angles();
	/**
	 * Roughly 0.7071; update() stops positive-direction-blocked pitching once the view direction's
	 * Y component reaches it.
	 */
	public final static float cosQuarterPi = (float) Math
			.cos(0.7853975296020508);
	/**
	 * Milliseconds of inactivity before the idle animation. A negative value (the default -1)
	 * disables that animation, and 0 makes the scroll and touch handlers ignore input.
	 */
	public float idleDelay;

	public final static Angles baseAngles = new Angles();
	/**
	 * Lowest camera Y that constrainPosition allows.
	 */
	public static float minHeight = 5f;

	public static class Angles {
		public float yaw;
		public float pitch;
		public float roll;
	}

	public enum Quality {
		LOW, MEDIUM, HIGH
	}

	/**
	 * Last position that constrainPosition accepted; hasMoved() compares the camera against it,
	 * and it is the start point of the collision velocity.
	 */
	public final Vector3 lastPosition = new Vector3();
	public final PoiController context;

	/**
	 * Orbit centre: update() rotates the camera about it and pan speeds move it.
	 */
	public Vector3 target;

	public enum DragMode {
		ROTATION, PAN, ZOOM
	}

	public DragMode dragMode;
	public boolean leftDragging, rightDragging;
	public long lastClickTime;
	/**
	 * Last touch position of pointer 0 and pointer 1 respectively, whatever mouse button was used.
	 */
	public final Vector2 leftDragStart, rightDragStart;
	/**
	 * Keeps the four gesture controllers created in the constructor.
	 */
	public final InnerArray<GestureController> handlers;
	public float pitchDamping;
	public float yawDamping;
	/**
	 * Per-frame rotation decay steps, floored at 0.2 by onTouchDragged.
	 */
	public float yawMin, pitchMin;
	/**
	 * Where the current 500 ms click window started; onTouchUp measures the release distance from
	 * it.
	 */
	public final Vector2 clickPosition;
	/**
	 * 1, 1.5 or 2 depending on Quality; multiplies baseAngles into currentAngles.
	 */
	public float zoomScale;
	/**
	 * Measures time since the camera last moved; update() starts it and the touch and lifecycle
	 * callbacks reset it.
	 */
	public final LongPressTimer idleTimer;
	public final TouchDetector<PinchDetector> leftDragger;
	public final TouchDetector<MultiTouchDetector> rightDragger;
	public final CameraController animator;

	public TrackballController(PerspectiveCamera camera,
			CameraFraming framing, PoiController controller, Quality quality) {

		super(ManipulatorMode.MANIPULATOR_MODE_TRACKBALL, camera, framing);
		this.handlers = new InnerArray<GestureController>(16);
		this.leftDragger = new PinchDetector();
		this.rightDragger = new MultiTouchDetector();

		// Damping 1 and floor 0.2 give rotation decay of 0.2 degrees per frame at 60 fps until a
		// drag changes the floors.
		this.yawDamping = pitchDamping = 1f;
		this.yawMin = pitchMin = 0.2f;
		this.panMinX = 5f;
		this.zoomScale = 1.0f;

		this.context = controller;
		Vector3 cameraPosition = new Vector3(camera.position);
		this.lastPosition.set(cameraPosition);

		target = new Vector3(framing.target);
		this.dragMode = DragMode.ROTATION;

		// lastPosition already equals this position, so the epsilon check in constrainPosition
		// returns at once, leaving the camera unchanged and needsSync false.
		constrainPosition(cameraPosition);
		this.leftDragging = rightDragging = false;
		leftDragStart = new Vector2();
		rightDragStart = new Vector2();
		this.enabled = true;
		lastClickTime = TimeUtils.millis();
		clickPosition = new Vector2(0, 0);

		this.animator = new CameraController(this, controller);
		idleTimer = new LongPressTimer();

		// With -1 the idle animation stays off until setIdleDelay gives a non-negative delay.
		this.idleDelay = -1f;

		// Rewrites the static currentAngles, so it also changes the scroll step of every other
		// instance.
		setQuality(quality);

		PinchZoomController pinchZoom = new PinchZoomController(this);
		PanController panController = new PanController(this);
		RotateController rotateController = new RotateController(this);
		ScrollZoomController scrollZoomController = new ScrollZoomController(this);

		handlers.add(pinchZoom);
		handlers.add(panController);
		handlers.add(rotateController);
		handlers.add(scrollZoomController);

		// The pinch detector drives only pinch-zoom; the multi-touch detector notifies pan, rotate
		// and scroll-zoom in that order.
		leftDragger.addListener(pinchZoom);
		rightDragger.addListener(panController);
		rightDragger.addListener(rotateController);
		rightDragger.addListener(scrollZoomController);
	}

	@Override
	public void onMouseMoved(int screenX, int screenY) {

	}

	@Override
	public void onStart() {
		animating = false;
		enabled = true;
		idleTimer.reset();
	}

	@Override
	public void onEnd() {
		enabled = false;
	}

	@Override
	public void onKeyDown(int keyCode) {

		if (keyCode == Keys.DPAD_LEFT) {
			moveLeftKey = true;
		} else if (keyCode == Keys.DPAD_RIGHT) {
			moveRightKey = true;
		} else if (keyCode == Keys.DPAD_DOWN) {
			moveDownKey = true;
		} else if (keyCode == Keys.DPAD_UP) {
			moveUpKey = true;
		} else if (keyCode == Keys.PLUS || keyCode == Keys.PAGE_UP) {
			moveForward = true;
		} else if (keyCode == Keys.MINUS || keyCode == Keys.PAGE_DOWN) {
			moveBackward = true;
		} else if (keyCode == Keys.SPACE) {
			resetView(true);
		}
	}

	@Override
	public void dispose() {
		// Stops any running reset or idle tweens so they no longer touch the animator's target.
		if (animator != null) animator.tweens.killAll();
	}

	@Override
	public void onCancel() {
		animating = false;
		enabled = true;
		idleTimer.reset();
	}

	@Override
	public void onKeyUp(int keyCode) {

		if (keyCode == Keys.DPAD_LEFT) {
			moveLeftKey = false;
		} else if (keyCode == Keys.DPAD_RIGHT) {
			moveRightKey = false;
		} else if (keyCode == Keys.DPAD_DOWN) {
			moveDownKey = false;
		} else if (keyCode == Keys.DPAD_UP) {
			moveUpKey = false;
		} else if (keyCode == Keys.PLUS || keyCode == Keys.PAGE_UP) {
			moveForward = false;
		} else if (keyCode == Keys.MINUS || keyCode == Keys.PAGE_DOWN) {
			moveBackward = false;
		}
	}

	@Override
	public void resetView(boolean animated) {
		if (animated) {
			animator.tweens.killAll();

			Vector3 cameraPosition = new Vector3(), cameraDirection = new Vector3(), cameraUp = new Vector3();
			animator.target.getCameraVectors(cameraPosition, cameraDirection, cameraUp);
			OrientedBoundingBox boundingBox = animator.bounds.getTargetBoundingBox(null);
			if (boundingBox.isValid()) {
				
				CameraController.CameraSettings settings = animator.bounds.defaultTarget;
				Vector3 dimensions = new Vector3(), anchor = new Vector3();
				anchor.set(boundingBox.pivot);
				dimensions.set(boundingBox.center);
				
				// Current heading of the camera around the box pivot; settings.radius is used
				// below as the goal heading.
				float heading = CameraOrbitAccessor.headingOf(cameraPosition.cpy().sub(anchor));
				float compareHeading;
				// Picks an equivalent of the goal heading shifted by 360 so the tween takes the
				// short way round. Example: heading 10, radius 350 gives 20 < 340, so the goal
				// becomes -10; heading 350, radius 10 gives 700 >= 340, so the goal becomes 370.
				if (Math.abs((360f) - settings.radius + heading) < Math.abs(settings.radius - heading)) {
					
					if (heading < 180) {
						compareHeading = settings.radius > 180 ? settings.radius - 360f : settings.radius;
					} else compareHeading = settings.radius;
				
				} else {
					
					if (heading > 180) {
						compareHeading = settings.radius < 180 ? settings.radius + 360f : settings.radius;
					} else compareHeading = settings.radius;
				}
				
				// The tween runs only if the camera is over 100 units from the default position or
				// more than 5 degrees off the goal heading; otherwise nothing moves.
				float distance = cameraPosition.cpy().sub(animator.bounds.cameraPosition).len();
				if (distance > 100 || Math.abs(heading - compareHeading) > 5) {
										
					final float CAMERA_DURATION = 2.0f;
					// Orbit radius for the tween, taken from the default pose itself rather than
					// from the current camera.
					final float distanceFromTarget = animator.bounds.cameraPosition.dst(animator.bounds.target);
					
					// Static anchor read by the accessor, so it must be set before the timeline
					// starts.
					CameraOrbitAccessor.anchor = anchor;
					// All five tweens run together over the same 2 seconds.
					Timeline timeline = Timeline.createParallel();

					// tween types: 4 target, 5 up, 6 heading, 7 radius, 2 elevation
					Tween targetTween = Tween.to(animator.target, 4, CAMERA_DURATION);
					targetTween.target(animator.bounds.target.x, animator.bounds.target.y, animator.bounds.target.z);
					targetTween.ease(TweenEquations.easeInOutQuad);
					timeline.push(targetTween);
							
					Tween upTween = Tween.to(animator.target, 5, CAMERA_DURATION);
					upTween.target(animator.bounds.up.x, animator.bounds.up.y, animator.bounds.up.z);
					timeline.push(upTween);
					
					Tween headingTween = Tween.to(animator.target, 6, CAMERA_DURATION);
					headingTween.target(compareHeading);
					headingTween.ease(TweenEquations.easeInOutQuad);
					timeline.push(headingTween);
					
					Tween radiusTween = Tween.to(animator.target, 7, CAMERA_DURATION);
					radiusTween.target(distanceFromTarget);
					radiusTween.ease(TweenEquations.easeInOutQuad);
					timeline.push(radiusTween);
			
					Tween elevationTween = Tween.to(animator.target, 2, CAMERA_DURATION);
					elevationTween.target(animator.bounds.cameraPosition.y);
					elevationTween.ease(TweenEquations.easeInOutQuad);
					timeline.push(elevationTween);
					
					timeline.setCallbackTriggers(9);
					timeline.setCallback(animator.new TweenEventListener());
					
					// Runs on animator.tweens, which update() advances by the frame delta.
					timeline.start(animator.tweens);
				}
			}
			
			// Cleared so the idle animation does not run alongside the reset tween.
			animating = false;
		} else if (enabled) {
			camera.position.set(framing.cameraPosition);
			camera.direction.set(framing.target.cpy().sub(framing.cameraPosition).nor());
			camera.up.set(framing.up);
		}
	}

	@Override
	public void onScrolled(int wheel) {

		if (!enabled || idleDelay == 0f) return;

		Vector3 position_temp = new Vector3(), direction_temp = new Vector3(), up_temp = new Vector3(); 
		getCameraVectors(position_temp, direction_temp, up_temp);
		
		direction_temp.nor();

		Vector3 vector = new Vector3(direction_temp);
		vector.scl(-wheel * 0.6f * 250f * currentAngles.roll);
		
		position_temp.add(vector);
		constrainPosition(position_temp);
	}

	/**
	 * Any other code yields null, which the detectors receive unchanged.
	 */
	public static TouchDetector.Button mouseButtonFor (int button)
	{
		switch (button)
		{
			case Buttons.LEFT:
				return TouchDetector.Button.LEFT_MOUSE_BUTTON;
			case Buttons.RIGHT:
				return TouchDetector.Button.RIGHT_MOUSE_BUTTON;
			case Buttons.MIDDLE:
				return TouchDetector.Button.MIDDLE_MOUSE_BUTTON;
		}

		return null;
	}

	@Override
	public void onTouchDown(int x, int y, int pointer, int button) {

		// The detectors get every event, even when this controller is disabled or the button is
		// unsupported.
		leftDragger.touchDown(x, y, pointer, mouseButtonFor(button));
		rightDragger.touchDown(x, y, pointer, mouseButtonFor(button));

		if (!enabled) return;

		// Any touch counts as activity, cancelling the idle animation and restarting its timer.
		if (this.idleDelay > 0f) {
			idleTimer.reset();
			animating = false;
		}

		if (idleDelay == 0f || (button != Buttons.LEFT && button != Buttons.MIDDLE && button != Buttons.RIGHT)) return;

		if (button == Buttons.MIDDLE) middleDown = true;

		if (pointer == 0) {

			leftDragStart.set(x, y);
			if (!leftDragging) leftDragging = true;

		} else if (pointer == 1) {

			rightDragStart.set(x, y);
			if (!rightDragging) rightDragging = true;
		}

		// A touch within 500 ms of the window's start keeps the old time and position. Otherwise
		// it opens a new window here, and onTouchUp measures against it.
		if ((TimeUtils.millis() - lastClickTime) < 500f) {
			if (Gdx.app.getType() == ApplicationType.Android || Gdx.app.getType() == ApplicationType.iOS) {
				TouchInputHandler.isWithinClickRadius(x, y, clickPosition);
			}
		} else {
			lastClickTime = TimeUtils.millis();
			clickPosition.set(x, y);
		}
	}

	@Override
	public void onTouchDragged(int x, int y, int pointer) {

		leftDragger.touchDragged(x, y, pointer);
		rightDragger.touchDragged(x, y, pointer);

		if (!enabled || idleDelay == 0f) return;
		
		if (panSpeedX != 0f) {
			// Decay floors follow the current speed. Example: yawSpeed -8 gives yawMin 0.8, while
			// yawSpeed 1 gives 0.1, which is raised to 0.2.
			panMinX = Math.abs(panSpeedX) / 10f;
			if (panMinX < 1.f) panMinX = 1f;
		}
		if (panSpeedY != 0f) {
			panMinY = Math.abs(panSpeedY) / 10f;
			if (panMinY < 1.f) panMinY = 1f;
		}

		if (yawSpeed != 0f) {
			yawMin = Math.abs(yawSpeed) / 10f;
			if (yawMin < 0.2f) yawMin = 0.2f;
		}
		if (pitchSpeed != 0f) {
			pitchMin = Math.abs(pitchSpeed) / 10f;
			if (pitchMin < 0.2f) pitchMin = 0.2f;
		}

		if (pointer == 0) leftDragStart.set(x, y);
		else if (pointer == 1) rightDragStart.set(x, y);
	}

	@Override
	public void onTouchUp(int x, int y, int pointer, int button) {

		leftDragger.touchUp(x, y, pointer, mouseButtonFor(button));
		rightDragger.touchUp(x, y, pointer, mouseButtonFor(button));

		if (idleDelay == 0f || !enabled) return;

		if (button != Buttons.LEFT && button != Buttons.MIDDLE && button != Buttons.RIGHT) return;

		if (button == Buttons.MIDDLE) {
			middleDown = false;
		}

		if (pointer == 0) {

			// A release within clicPrecision of where the click window began counts as a tap and
			// stops all rotation and pan momentum.
			int moveDistance = clickPosition.dst(x, y) < Assets.screenDensity.clicPrecision ? 0 : 1;

			if (moveDistance == 0) {

				this.yawSpeed = 0f;
				this.pitchSpeed = 0f;
				this.panSpeedX = 0f;
				this.panSpeedY = 0f;
			}

			leftDragging = false;

		} else if (pointer == 1) {
			rightDragging = false;
		}
	}

	@Override
	public void update() {

		// Clears drag flags when nothing is touched, so a missed touch-up cannot leave a drag
		// active.
		if (!Gdx.app.getInput().isTouched()) leftDragging = rightDragging = false;

		// Holds the current time in milliseconds, not an interval.
		long timeSinceLastCall = TimeUtils.millis();

		if (lastUpdateTime == 0) lastUpdateTime = timeSinceLastCall;

		// the camera's own vectors are moved in place
		final Vector3 position = camera.position;

		Vector3 direction = camera.direction;
		direction.nor();

		Vector3 u = this.camera.up;
		Vector3 up = new Vector3(u);
		Vector3 right = new Vector3(up.cpy().crs(direction.cpy()).nor());

		if (Gdx.app.getType() == ApplicationType.Desktop) {

			// Elapsed time in 16 ms frames. Example: 32 ms gives 2, so each held arrow key rotates
			// 1.2 degrees and forward moves 120 units.
			float timeElap = (timeSinceLastCall - lastUpdateTime) / 16f;

			if (moveRightKey) {
				position.rotate(u, timeElap * 0.6f);
			}
			if (moveLeftKey) {
				position.rotate(u, timeElap * 0.6f * -1f);
			}
			if (moveUpKey) {
				position.rotate(right, timeElap * 0.6f);
			}
			if (moveDownKey) {
				position.rotate(right, timeElap * 0.6f * -1f);
			}
			if (moveForward) {
				position.add(direction.cpy().scl(0.6f * timeElap * 100f));
			}
			if (moveBackward) {
				position.add(direction.cpy().scl(timeElap * -0.6f * 100f));
			}
		}

		// f scales decay to the frame rate. Example: 30 fps gives f = 2, doubling the per-frame
		// decay so speed falls equally fast per second; 0 or NaN fps is treated as 60.
		float fps = Gdx.graphics.getFramesPerSecond();
		if (Float.isNaN(fps)) fps = 60;
		if (fps == 0) fps = 60;
		float f = 60f / fps;

		// Translates to target-relative coordinates so the rotations below orbit the target, then
		// adds the target back.
		position.sub(target);

		up = new Vector3(u);
		right = new Vector3(up.cpy().crs(direction.cpy()).nor());

		position.rotate(new Vector3(Vector3.Y), yawSpeed);

		// When the view points almost straight down (-Y·dir >= 0.99) only negative pitch is
		// applied. When dir·Y reaches about 0.707, only positive pitch is applied.
		if (pitchSpeed < 0 || new Vector3(Vector3.Y).scl(-1f).dot(direction) < 0.99f) {
			if (pitchSpeed > 0 || new Vector3(Vector3.Y).dot(direction) < cosQuarterPi) {
				position.rotate(right, pitchSpeed);
			}
		}
		position.add(target);

		// Decay runs unless a left drag is active on WebGL, where momentum is cut to zero instead.
		if (!leftDragging || Gdx.app.getType() != ApplicationType.WebGL) {

			yawSpeed -= yawMin * f * yawDamping;
			pitchSpeed -= pitchMin * f * pitchDamping;
	
			// Zeroes a speed once its sign differs from the damping's sign. Example: yawSpeed 2
			// with step 0.2 reaches 0 after ten frames, but a negative speed with damping 1 is
			// zeroed on the next frame.
			if (yawDamping * yawSpeed < 0) yawSpeed = 0;
			if (pitchDamping * pitchSpeed < 0) pitchSpeed = 0;

		} else yawSpeed = pitchSpeed = 0f;

		up = new Vector3(u);
		Vector3 localUp = new Vector3(up);
		localUp.nor();
		Vector3 rightt = new Vector3(up.cpy().crs(direction.cpy()).nor());
		Vector3 localRight = new Vector3(rightt.cpy().nor());
		localUp.scl(panSpeedY);

		// Both target and camera get the same up and right offsets, so the view direction is
		// unchanged.
		target.add(localUp);
		target.add(localRight.scl(panSpeedX));

		localUp = new Vector3(up);
		localUp.nor();
		rightt = new Vector3(up.cpy().crs(direction.cpy()).nor());
		localRight = new Vector3(rightt.cpy().nor());
		localUp.scl(panSpeedY);

		position.add(localUp);
		position.add(localRight.scl(panSpeedX));

		if (middleDown) panSpeedX = panSpeedY = 0f;
		else {

			panSpeedX -= panMinX * f * panDampingX;
			panSpeedY -= panMinY * f * panDampingY;

			if (panDampingX * panSpeedX < 0) panSpeedX = 0;
			if (panDampingY * panSpeedY < 0) panSpeedY = 0;
		}

		boolean idleEnabled = idleDelay >= 0f && enabled && !disabled;
		// Parsed as (needsSync && !hasMoved()) || !idleTimer.running. The timer restarts after
		// each frame that applied a new pose, so the delay counts from the last real camera move.
		boolean doIdle = needsSync && !hasMoved() || !idleTimer.running;
		if (idleEnabled && doIdle) {
			idleTimer.running = true;
			idleTimer.startTime = TimeUtils.millis();
		}

		// Idle animation only with no node selected or expanded, idle enabled and objects in the
		// scene.
		if (!context.hasNodeSelected() && !context.isNodeExpanded() && idleEnabled && idleTimer.elapsedMillis() >= idleDelay
				&& framing.sceneState.hasObjects()) {

			// Animation starts only on the frame the timer reaches the delay, or after
			// the animator's progress has run two seconds with idleDelay -1.
			if ((GeometryUtils.nearlyEqual(idleTimer.elapsedMillis(), idleDelay, 0.1f))
					|| (idleTimer.elapsedMillis() - (timeSinceLastCall - lastUpdateTime) < idleDelay)
					|| (idleDelay == -1f && animator.progress / 2 >= 1f)) {
				// Example for the middle test: delay 3000, 16 ms frame, elapsed 3010 gives 2994 <
				// 3000, so the delay was crossed this frame and the animation starts.
				animator.progress = 0f;
				animating = true;
			}

			// updatePosition receives the camera's own position and direction vectors.
			if (animating) animator.updatePosition(position, direction);

		} else if ((context.hasNodeSelected() || context.isNodeExpanded()) && idleTimer.elapsedMillis() >= 30 && (Gdx.app.getType() != ApplicationType.WebGL)) {

			// Same trigger with a fixed 30 ms delay while a node is selected or expanded, except
			// on WebGL.
			if ((GeometryUtils.nearlyEqual(idleTimer.elapsedMillis(), 30, 0.1f))
					|| (idleTimer.elapsedMillis() - (timeSinceLastCall - lastUpdateTime) < 30)
					|| (idleDelay == -1f && animator.progress / 2 >= 1f)) {

				// Reapplies the current node's selection and marks the context not busy before the
				// animation starts.
				context.setNodeSelected(context.currentNode, context.hasNodeSelected());
				context.isBusy.setValue(Boolean.FALSE);
				animator.progress = 0f;
				animating = true;
			}

			if (animating) animator.updatePosition(position, direction);
		}

		lastUpdateTime = timeSinceLastCall;

		float deltaTime = Gdx.graphics.getDeltaTime();
		// Delta time is in seconds, so progress / 2 >= 1 above means two seconds of animator
		// progress.
		animator.tweens.update(deltaTime);
		animator.progress += deltaTime;

		// Fades POI opacity once a newly applied position has settled, with a node selected and
		// the controller unlocked.
		if (!this.locked && context.innerBoxesEnabled && needsSync && !hasMoved()) {
			if (context.hasNodeSelected()) {
				context.animatePoiOpacity(true);
			}
		}

		constrainPosition(position);
		// While animating, needsSync is forced false, which keeps the sync-based idle restart and
		// opacity fade from firing.
		needsSync = !animating && needsSync;
	}

	/**
	 * Adjusts the given position in place (collisions or focus distance, minimum
	 * height, maximum distance) and applies it to the camera.
	 */
	public void constrainPosition(Vector3 cameraPosition) {

		if (locked) {
			needsSync = false;
			return;
		}

		// If the new position lies more than 90 degrees round the target from the last one, it is
		// only recorded, with no constraints and no camera update.
		if (lastPosition.cpy().sub(target).nor().dot(cameraPosition.cpy().sub(target).nor()) < 0) {
			lastPosition.set(cameraPosition);
			needsSync = false;
			return;
		}

		// Any move within 0.1 per axis is ignored.
		if (lastPosition.epsilonEquals(cameraPosition, 0.1f)) {
			needsSync = false;
			return;
		}

		// Original distance to the target, restored after the height clamp.
		float z = target.dst(cameraPosition);
		Vector3 direction = new Vector3(target.cpy().sub(cameraPosition.cpy()));
		direction.nor();

		// If the view direction is vertical, these cross products give a zero up vector, which the
		// 85 degree check below rejects.
		Vector3 right = new Vector3(new Vector3(Vector3.Y).crs(direction.cpy())).nor();
		Vector3 up = new Vector3(direction.cpy().crs(right.cpy().nor()));

		Vector3 deltaNormal = new Vector3(cameraPosition.cpy().sub(target));
		float cameraDist = deltaNormal.len();
		deltaNormal.nor();

		// Aliases the argument, so every correction changes the caller's vector; in update() that
		// is the camera position itself.
		Vector3 desiredPosition = cameraPosition;

		CameraFraming cameraFraming = framing;
		Vector3 cameraPositionTemp = new Vector3(deltaNormal);
		cameraPositionTemp.nor();
		Vector3 currentPosition = lastPosition;

		if (cameraFraming.framingEnabled) {

			// Push the camera out of the furniture's inner boxes
			OrientedBoundingBox cameraBox = new OrientedBoundingBox(desiredPosition, Vector3.Z, new Vector3(500, 500, 500));
			// Boxes are merged by key, so an equal key from a later furniture item replaces an
			// earlier box.
			HashMap meshBoxes = new HashMap();
			InnerArray furniture = cameraFraming.sceneState.roomObjects;
			InnerArray.InnerArrayIterator iterator = new InnerArray.InnerArrayIterator(furniture);
			while (iterator.hasNext()) {
				meshBoxes.putAll(((Furniture2) iterator.next()).getInnerOBBs());
			}

			Vector3 velocity = new Vector3(desiredPosition.cpy().sub(currentPosition));

			for (OrientedBoundingBox mb : (Collection<OrientedBoundingBox>) meshBoxes.values()) {

				if (cameraBox.intersects(mb, false)) {
					Vector3 scale = cameraBox.penetration(velocity, mb);
					desiredPosition.add(scale.scl(-1f));
				}
			}
		} else {
			// Keep at least the focus distance from the target
			if (cameraDist <= cameraFraming.focusDistance) {
				// Pushes out along the offset direction. Example: focus distance 50 and distance
				// 40 move the camera 10 units out to 50.
				cameraPositionTemp.scl(cameraFraming.focusDistance - cameraDist);
				desiredPosition.add(cameraPositionTemp);
			}
		}

		if (desiredPosition.y < minHeight) {
			// Clamp to the minimum height, keeping the distance to the target
			desiredPosition.y = minHeight;
			// Restores the original distance after raising Y. Example: target at origin, position
			// (30, 2, 40) with z about 50.04; raising to (30, 5, 40) makes the length about 50.25,
			// so it is scaled back to 50.04.
			Vector3 position = desiredPosition.cpy();
			position = position.sub(target.cpy());
			position.setLength(z);
			desiredPosition.set(target.cpy().add(position));
			direction = target.cpy().sub(desiredPosition.cpy());
			direction.nor();
			up = new Vector3(Vector3.Y);
		}

		// 85 degrees in radians
		if (!(Math.acos(Vector3.Y.cpy().dot(up)) < 1.483529806137085)) {
			// Up vector clamped
			needsSync = false;
			return;
		}

		if (cameraDist > cameraFraming.maxDistance) {
			// Uses the distance measured before the corrections above; nor() first drops any
			// focus-distance scaling. Example: max 200, distance 230 gives a step of -30, pulling
			// the camera back to 200.
			cameraPositionTemp.nor().scl(cameraFraming.maxDistance - cameraDist);
			desiredPosition.add(cameraPositionTemp);
		}

		// Only accepted poses reach the camera and become the new lastPosition.
		this.setCameraVectors(desiredPosition, direction, up);
		lastPosition.set(desiredPosition);
		needsSync = true;
	}

	public void saveState(BoxCorners state) {

		// Copies the camera's position, direction and up plus the orbit target into state.
		Vector3 cameraPosition = new Vector3(this.camera.position);
		state.position.set(cameraPosition);
		Vector3 cameraDirection = new Vector3(this.camera.direction);
		state.direction.set(cameraDirection);
		Vector3 cameraUp = new Vector3(this.camera.up);
		state.up.set(cameraUp);
		Vector3 cameraTarget = new Vector3(target);
		state.target.set(cameraTarget);
		CameraController.CameraSettings defaultTarget = this.framing.defaultTarget;

	}

	public boolean hasMoved() {
		// Compares the camera's distance from the last accepted position with zero using a 0.1
		// tolerance.
		return (!GeometryUtils.nearlyEqual(lastPosition.dst(this.camera.position), 0f, 0.1f));
	}

	public final void setQuality(Quality quality) {

		switch (quality) {
		case LOW: {
			zoomScale = 1.0f;
			break;
		}
		case MEDIUM: {
			zoomScale = 1.5f;
			break;
		}
		case HIGH: {
			zoomScale = 2.0f;
			break;
		}
		}

		// Call after setAngles: the scaled copy is taken only here. Example: MEDIUM with base roll
		// 0.02 gives current roll 0.03.
		Angles cameraAngles = baseAngles;
		Angles initialAngles = currentAngles;
		initialAngles.pitch = cameraAngles.pitch * zoomScale;
		initialAngles.roll = cameraAngles.roll * zoomScale;
		initialAngles.yaw = cameraAngles.yaw * zoomScale;
	}

	public static void setAngles(float yaw, float pitch, float roll) {
		// Changes only the base set; currentAngles keeps its old values until setQuality runs
		// again.
		Angles angles = baseAngles;
		angles.pitch = pitch;
		angles.roll = roll;
		angles.yaw = yaw;
	}

	public void setDistanceScale(float distanceScale) {
		// Inverse scale: distanceScale 2 gives lift 2.88, and 0 gives an infinite float.
		this.animator.lift = 5.76f / distanceScale;
	}

	public void setIdleDelay(float idleDelay) {

		this.idleDelay = idleDelay;
		// Restarting the timer makes the new delay count from now.
		this.idleTimer.reset();
	}

	@Override
	public void onKeyTyped(char character) {
		
	}
}
