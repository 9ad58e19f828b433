/*
 * Holds a group's label state: two document references built on the group's chart model, a
 * LabelSide for each edge and a visible flag, with changes reported to the owning SeriesGroup.
 */
package com.f1j.chart;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Obj;

public class LabelSettings extends Obj {
   public ChartDocumentRef upperEdge;
   public ChartDocumentRef lowerEdge;
   public LabelSide upperLabels;
   public LabelSide lowerLabels;
   public boolean visible;
   private SeriesGroup owner;

   LabelSettings(SeriesGroup owner) {
      // The owner must be set first, since getFormatSource reads it to build the two edge
      // references.
      this.owner = owner;
      YAxisModel model = this.getFormatSource();
      this.upperEdge = new ChartDocumentRef(model);
      this.lowerEdge = new ChartDocumentRef(model);
      this.upperLabels = new LabelSide(this.owner);
      this.lowerLabels = new LabelSide(this.owner);
   }

   /**
    * Copies into the existing parts and keeps this object's owner.
    */
   public void copy(Copyable source, CopyInfo info) {
      LabelSettings other = (LabelSettings)source;
      this.upperEdge.copyFrom(other.upperEdge);
      this.lowerEdge.copyFrom(other.lowerEdge);
      this.upperLabels.copyFrom(other.upperLabels);
      this.lowerLabels.copyFrom(other.lowerLabels);
      this.visible = other.visible;
   }

   public boolean isVisible() {
      return this.visible;
   }

   public void setVisible(boolean visible) {
      if (this.visible != visible) {
         this.visible = visible;
         // On showing, each side without a user-defined format takes its automatic format again;
         // hiding leaves the sides as they are.
         if (visible) {
            this.upperLabels.markStale();
            this.lowerLabels.markStale();
         }

         this.notifyOwner(true);
      }
   }

   final YAxisModel getFormatSource() {
      return this.owner.getChartModel();
   }

   void reset() {
      this.upperEdge.reset();
      this.lowerEdge.reset();
      this.upperLabels.setFlag(false);
      this.lowerLabels.setFlag(false);
      this.visible = false;
   }

   void notifyOwner(boolean changed) {
      this.owner.markChanged(changed);
   }

   /**
    * Hidden settings still count as content while either edge reference reports dirty.
    */
   boolean hasAnyContent() {
      return this.visible || this.lowerEdge.isDirty() || this.upperEdge.isDirty();
   }
}
