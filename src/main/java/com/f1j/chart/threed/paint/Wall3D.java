package com.f1j.chart.threed.paint;

/**
 * The walls and floor around the 3-D plot: a box whose sides facing away from the viewer are
 * painted as the back walls. paintEdges projects the box again after the view changed, so its
 * bounds follow the view.
 */
public class Wall3D {
	private final BarShape3D box = new BarShape3D();
	private boolean built;

	/**
	 * Builds the box from x1 to x2, y1 to y2 and z1 to z2 and paints its far sides.
	 */
	public void paint(PaintContext3D context, float x1, float x2, float y1, float y2, float z1, float z2) {
		// min and max order the bounds, so the corners keep their orientation when the bounds come
		// in reversed.
		box.buildBox(context, Math.min(x1, x2), Math.max(x1, x2), Math.min(y1, y2), Math.max(y1, y2),
			Math.min(z1, z2), Math.max(z1, z2), 1.0F, 1.0F, true, false, false);
		built = true;
		// Mode 0 is passed on; be.transform does not read it.
		box.transform(context, (short) 0);
		Face3D[] sides = {box.getBackSide(), box.getLeftSide(), box.getRightSide(), box.getBottomSide(), box.getTopSide(), box.getFrontSide()};
		for (int i = 0; i < sides.length; i++) {
			Face3D side = sides[i];
			// The walls are the sides seen from inside, so the hidden ones are painted.
			side.setVisible(!side.isVisible());
			side.paint(context);
			side.setVisible(!side.isVisible());
		}
	}

	public void paintEdges(PaintContext3D context) {
		// Does nothing until paint has built the box once.
		if (built)
			box.transform(context, (short) 0);
	}

	/**
	 * The back wall (primary) or the side wall.
	 */
	public Face3D getWallBounds(boolean primary) {
		return primary ? box.getBackSide() : box.getLeftSide();
	}

	/**
	 * The floor (primary) or the far side wall.
	 */
	public Face3D getWallEdge(boolean primary) {
		return primary ? box.getBottomSide() : box.getRightSide();
	}
}
