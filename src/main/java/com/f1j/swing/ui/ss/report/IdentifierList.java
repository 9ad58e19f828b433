package com.f1j.swing.ui.ss.report;

import java.util.Vector;

/**
 * The column identifiers carried by a drag between report lists.
 */
class IdentifierList extends Vector
{
}
