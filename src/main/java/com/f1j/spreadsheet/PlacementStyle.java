package com.f1j.spreadsheet;

/**
 * How a shape follows its cells: ShapeAnchor.eMoveAndSize, eMove or eFreeFloating. The styles
 * are told apart by identity.
 */
public interface PlacementStyle
{
}
