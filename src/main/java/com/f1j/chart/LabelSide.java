package com.f1j.chart;

public class LabelSide extends ChartSeriesFormat2 {
   private SeriesGroup owner;

   LabelSide(SeriesGroup owner) {
      super(owner.getChartModel().context);
      this.owner = owner;
   }

   @Override
   public void resetFormat() {
      super.resetFormat();
      this.owner.setRefreshFlag(false);
   }

   @Override
   void clearOwnerFlag() {
      this.owner.getChartModel().markChanged(false);
   }

   @Override
   void paintSelf(ChartSeriesFormat format) {
      super.paintSelf(format);
      // Only the lower side is primary and gets its fill range set.
      if (this.isPrimary()) {
         format.fillFormat.setRange(this.getStartIndex(), this.getEndIndex());
      }
   }

   /**
    * The primary side spans 0 to 1 and the other side 1 to 0.
    */
   int getStartIndex() {
      return this.isPrimary() ? 0 : 1;
   }

   int getEndIndex() {
      return this.isPrimary() ? 1 : 0;
   }

   private boolean isPrimary() {
      return this == this.owner.labelSettings.lowerLabels;
   }

   /**
    * A side whose format the user did not define takes its automatic format afresh.
    */
   void markStale() {
      if (!this.attributes.isDefined()) {
         this.setAutoFormat(true);
      }
   }

   /**
    * True marks the format as defined by the user, false puts the side back to its automatic
    * format.
    */
   void setFlag(boolean defined) {
      if (defined) {
         this.attributes.setDefined(true);
      } else {
         this.setAutoFormat(true);
      }
   }
}
