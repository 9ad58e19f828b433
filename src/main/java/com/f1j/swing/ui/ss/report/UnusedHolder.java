/*
 * Empty package-private class that declares no fields or methods.
 */
package com.f1j.swing.ui.ss.report;

class UnusedHolder
{
}
