package app.flooring.scene.listener;

import app.ar.scene.PlaneModel;
import engine.collections.InnerArray;
import app.flooring.poi.Furniture2;
import app.flooring.scene.FlooringObj;
import app.flooring.scene.PlainObj;
import app.quadenix.room.layout.ViewerEngine;
import app.render.pass.highlight.HighlightRenderer;
import app.render.scene.Representation3D;
import app.render.shader.Renderer;
import app.render.ServiceLocator;
import app.tracking.ChangeKind;
import app.tracking.Piece;
import app.tracking.PlaneOrientation;
import app.tracking.SurfaceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * Connects the plane list from the tracking service to the displays of flooring surfaces in the world.
 * Changes are queued and applied to the 3D world on flush.
 */
public class FlooringController extends AbstractFlooringListener {

	/**
	 * A data structure to handle tasks.
	 */
	public static class TaskQueue implements Runnable {
		/**
		 * Stack of tasks. Runs in a FIFO fashion.
		 */
		public final Stack<Runnable> tasks;

		/**
		 * Creates a queue holding the given tasks.
		 */
		public TaskQueue (Runnable... tasks) {
			// Tasks run in first-in, first-out order: changes are applied in the order they were
			// queued.
			this.tasks = new Stack<>();
			enqueue(tasks);
		}

		/**
		 * Adds tasks to the queue.
		 *
		 * @param tasks
		 */
		public void enqueue (Runnable... tasks) {
			for (Runnable t : tasks) {
				this.tasks.push(t);
			}
		}

		/**
		 * Run every task in the pile.
		 */
		@Override
		public void run () {
			// A task that enqueues another one while running sees it run in the same pass.
			while (!tasks.empty()) {
				Runnable task = tasks.remove(0);
				task.run();
			}
		}

	}

	// The world the planes are shown in
	public ViewerEngine world;

	// The tasks to run on the game loop as soon as possible
	public TaskQueue pending;

	// The piece considered as the ground. Useful as a flag and for applying the crop mask.
	public String groundId;

	// Grid display
	public Renderer gridModel;
	// Crop mask
	public PlainObj baseObj;

	// Ignore every modification if 'true'
	public boolean closed;

	// Association between pieces and their representation
	public final HashMap<String, FlooringObj> objectsById;


	/**
	 * Initializes a state with no ground and no pending task.
	 */
	public FlooringController () {
		this.pending = new TaskQueue();
		this.groundId = null;
		this.gridModel = null;
		this.baseObj = null;
		this.closed = false;
		this.objectsById = new HashMap<>();
	}

	@Override
	public void reset () {
		// Reset the ground id
		groundId = null;

		// Remove the "cropping" effect on flooring furniture
		ViewerEngine world = this.world;
		// Needs setWorld to have been called first; with a null world this throws.
		InnerArray<Furniture2> destinationPois = world.sceneContext.roomObjects;
		InnerArray.InnerArrayIterator<Furniture2> iterator = new InnerArray.InnerArrayIterator<>(destinationPois);
		while (iterator.hasNext()) {
			Furniture2 poi = iterator.next();
			if (poi != null && poi.type.isFlooring) {
				poi.disableCropEffect();
			}
		}

		if (ServiceLocator.current().highlightRenderer != null)
			ServiceLocator.current().highlightRenderer.highlightedNodes.clear();
		// Detach the crop mask
		Representation3D cropMaskComponent = world.cropMaskComponent;
		if (cropMaskComponent != null) {
			HighlightRenderer.HighlightNode highlightInfo =
							(HighlightRenderer.HighlightNode) cropMaskComponent.attachments.get(HighlightRenderer.class);
			if (highlightInfo != null) {
				highlightInfo.detach();
			}
			world.cropMaskComponent = null;
		}

		// Clearing is deferred to the next flush; the tasks queued after this one, the fresh
		// planes, are kept from clearAll's emptying of the queue and run after it.
		pending.enqueue(() -> {
			ArrayList<Runnable> fresh = new ArrayList<>(pending.tasks);
			clearAll();
			pending.tasks.addAll(fresh);
		});
	}

	@Override
	public void start () {
		// Closes the controller before clearing, so any applyChange still queued afterwards does
		// nothing.
		this.closed = true;
		clearAll();
	}

	@Override
	public void update (Piece piece, ChangeKind changeType) {
		String id = ((PlaneModel) piece).planeId;
		PlaneModel planeModel = (PlaneModel) piece;
		PlaneOrientation orientation = planeModel.getOrientation();
		// Planes with unknown orientation are dropped before anything is queued or any ground is
		// picked.
		if (orientation == PlaneOrientation.UNKOWN) {
			return;
		}
		// The first horizontal plane seen becomes the ground and stays so until reset.
		if (groundId == null) {
			SurfaceType type = planeModel.isHorizontal ? SurfaceType.GROUND : SurfaceType.UNKOWN;
			if (type == SurfaceType.GROUND) {
				// Use the first ground plane
				groundId = id;
			}
		}


		// Enqueue task for later
		pending.enqueue(() -> applyChange(changeType, id, piece));
	}

	@Override
	public void setWorld (ViewerEngine world) {
		this.world = world;

	}

	@Override
	public void flush () {
		pending.run();
	}

	/**
	 * "Moves" a piece into the rendering.
	 *
	 * @param changeKind
	 * @param pieceId
	 * @param piece
	 */
	public void applyChange (ChangeKind changeKind, String pieceId, Piece piece) {
		// ignore calls once closed
		if (closed) {
			return;
		}

		FlooringObj flooringObj;

		// Removing an unknown id does nothing.
		if (changeKind == ChangeKind.REMOVED) {
			if (objectsById.containsKey(pieceId)) {

				flooringObj = objectsById.remove(pieceId);
				flooringObj.remove();
			}
			return;
		} else if (objectsById.containsKey(pieceId)) {
			flooringObj = objectsById.get(pieceId);
		} else {
			// The first non-removal change for an id creates its object, so UPDATED with no prior
			// CREATED works.
			flooringObj = new FlooringObj(null);
			objectsById.put(pieceId, flooringObj);
		}

		// Update the representation from the piece
		flooringObj.setPiece(piece);

		// Needs setWorld to have been called, otherwise the ground plane throws here.
		if (pieceId.equals(groundId)) {
			// The ground plane's mesh is used as the crop mask
			world.setCropMask(flooringObj.faceObj);
		}
		// Only vertical planes go into the refreshed set; horizontal ones are left out.
		ArrayList<Representation3D> activeSet = new ArrayList<>();
		for (FlooringObj f : objectsById.values()) {
			if (!f.isVertical()) {
				continue;
			}
			activeSet.add(f.getActiveComponent());
		}
		ServiceLocator.refresh(activeSet);

	}

	/**
	 * Eliminates everything associated to this particular scene.
	 */
	public final void clearAll () {
		// Clear pending commands as they're useless now
		pending.tasks.clear();

		if (gridModel != null) {
			gridModel.dispose();
			gridModel = null;
		}

		for (FlooringObj f : objectsById.values()) {
			f.remove();
		}
		objectsById.clear();
	}

}
