/*
 * Edits the pattern settings of a Format. Radio buttons pick a mode: undefined, auto, general,
 * number, three pattern families or a URL string. Two PaletteChooser fields give the foreground
 * and background indices, and each pattern panel gives an offset within its family. readFormat
 * sets the controls from a Format through applyFormatState, and writeFormat and readPattern turn
 * the controls back into a Format or a CellValue, which paintPreview uses as the fill style. The
 * flags, fixed at construction, decide which controls are fetched and shown.
 */
package com.f1j.swing.tools;

import com.quavivan.paint.GIFData;
import com.quavivan.paint.Painter;
import com.quavivan.paint.CellValue;
import com.quavivan.util.Format;
import com.quavivan.util.FormatImpl;
import com.quavivan.util.ObjConst;
import com.quavivan.util.ControlSpec;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

public class NumberFormatPanel extends ToolPanel
{
   public NumberFormatPanel(ToolHost host, int flags)
   {
      // The second argument is one of two resource IDs, chosen by isBasicFlags. The third is the
      // same either way.
      super(host, isBasicFlags(flags) ? 1073741884 : 1073741883, 1073741883);

      this.flags = flags;
   }

   /**
    * True when none of the bits 1, 0x10, 0x200, 0x400 and 0x800 is set. In updateVisibility these
    * bits show the auto radio, the third pattern family, the underline check, the fourth family
    * and the URL controls. So a basic panel needs none of those, and initControls skips fetching
    * them.
    */
   private static final boolean isBasicFlags(int flags)
   {
      // Is this a basic flag only?
      return (flags & 1)     == 0 && 
             (flags & 0x10)  == 0 &&
             (flags & 0x200) == 0 &&
             (flags & 0x400) == 0 &&
             (flags & 0x800) == 0;
   }

   /**
    * Fetched from the builder on first use and cached. applyFormatState uses it as the chooser's
    * second label.
    */
   private String getPatternText()
   {
      if (cachedText == null)
      {
         cachedText = getBuilder().getString(1073741824);
      }
      return cachedText;
   }

   /**
    * The name of the boolean is misleading. When it is false the component is always hidden. When
    * it is true the component is shown only if the given bit is set in flags. For example,
    * (undefinedRadio, 4096, true) shows the radio only when bit 4096 is set.
    */
   private void setVisibleIfFlag(Component target, int flag, boolean force)
   {
      if (target != null)
      {
         if (force)
         {
            force = (flags & flag) != 0;
         }
         target.setVisible(force);
      }
   }

   public void initControls()
   {
      super.initControls();
      // The pattern panels are not looked up here. They are the fields set by createCustomControl,
      // so they stay null unless it has run.
      DialogBuilder builder = getBuilder();
      generalRadio = builder.getRadioButton(1073872920);
      numberRadio = builder.getRadioButton(1073872927);
      pattern2Radio = builder.getRadioButton(1073872928);

      undefinedRadio = builder.getRadioButton(1073872918);
      // The extra controls are fetched only for a non-basic panel. In a basic panel they stay
      // null, and every helper below checks for null.
      if (!isBasicFlags(flags))
      {
         autoRadio = builder.getRadioButton(1073872919);
         pattern3Radio = builder.getRadioButton(1073872930);
         pattern4Radio = builder.getRadioButton(1073872932);
         urlRadio = builder.getRadioButton(1073872934);
         urlField = builder.getEditField(1073872935);
         underlineCheck = builder.getCheckBox(1073872936);
      }

      fgLabel = builder.getGroupBox(1073872937);
      bgLabel = builder.getGroupBox(1073872939);

      fgSpinner = builder.getTreeControl(1073872938);
      bgSpinner = builder.getTreeControl(1073872940);
      // The choosers are seeded with 1 and 0 here. The setPatternState call below then repaints
      // them from patternState's row and col.
      if (fgSpinner != null)
      {
         fgSpinner.repaintCell(1);
      }
      if (bgSpinner != null)
      {
         bgSpinner.repaintCell(0);
      }
      updateVisibility();

      // If the image class cannot be loaded, the fourth family is hidden whatever the flags say.
      // applyFormatState can show it again for a format that already uses it.
      if (!hasNewsPrintImage())
      {
         setVisibleIfFlag(pattern4Radio, 1024, false);
         setVisibleIfFlag(pattern4Panel, 1024, false);
      }

      // Passing the field itself skips the copy, so this only syncs the choosers and the preview.
      setPatternState(patternState);
      applyButton = builder.getButton(1073872942);
   }

   /**
    * Undefined state: both choosers and their labels stay enabled, while every pattern panel and
    * the URL field are disabled. Each show method sets all eight components, so switching state
    * never leaves an earlier state's controls enabled.
    */
   private void showUndefinedState()
   {
      setComponentEnabled(fgSpinner, true);
      setComponentEnabled(bgSpinner, true);
      setComponentEnabled(fgLabel, true);
      setComponentEnabled(bgLabel, true);

      setComponentEnabled(pattern2Panel, false);
      setComponentEnabled(pattern3Panel, false);
      setComponentEnabled(pattern4Panel, false);
      setComponentEnabled(urlField, false);

      setButtonSelected(undefinedRadio, true);
   }

   /**
    * Auto and general states disable every editing control, because the pattern comes from
    * patternState or from type 0.
    */
   private void showAutoState()
   {
      setComponentEnabled(fgSpinner, false);
      setComponentEnabled(bgSpinner, false);
      setComponentEnabled(fgLabel, false);
      setComponentEnabled(bgLabel, false);

      setComponentEnabled(pattern2Panel, false);
      setComponentEnabled(pattern3Panel, false);
      setComponentEnabled(pattern4Panel, false);
      setComponentEnabled(urlField, false);

      setButtonSelected(autoRadio, true);
   }

   private void showGeneralState()
   {
      setComponentEnabled(fgSpinner, false);
      setComponentEnabled(bgSpinner, false);
      setComponentEnabled(fgLabel, false);
      setComponentEnabled(bgLabel, false);

      setComponentEnabled(pattern2Panel, false);
      setComponentEnabled(pattern3Panel, false);
      setComponentEnabled(pattern4Panel, false);
      setComponentEnabled(urlField, false);

      setButtonSelected(generalRadio, true);
   }

   /**
    * Number state uses only the foreground colour, so only the foreground chooser and label are
    * enabled, with a title taken from resources.
    */
   private void showNumberState()
   {
      setComponentEnabled(fgSpinner, true);
      setComponentEnabled(bgSpinner, false);
      setComponentEnabled(fgLabel, true);
      setComponentEnabled(bgLabel, false);

      setComponentEnabled(pattern2Panel, false);
      setComponentEnabled(pattern3Panel, false);
      setComponentEnabled(pattern4Panel, false);
      setComponentEnabled(urlField, false);

      setPatternText(fgLabel, getResourceString(1073741885));
      setButtonSelected(numberRadio, true);
   }

   /**
    * index is a full pattern type, or -1 to keep the panel's current choice. The panel offset is
    * index - 2, so type 5 selects offset 3, and readPattern and writeFormat turn offset 3 back
    * into 2 + 3 = 5.
    */
   private void showPattern2State(int index)
   {
      setComponentEnabled(fgSpinner, true);
      setComponentEnabled(bgSpinner, true);
      setComponentEnabled(fgLabel, true);
      setComponentEnabled(bgLabel, true);

      setComponentEnabled(pattern2Panel, true);
      setComponentEnabled(pattern3Panel, false);
      setComponentEnabled(pattern4Panel, false);
      setComponentEnabled(urlField, false);

      setPatternText(fgLabel, getResourceString(1073741885));
      setPatternText(bgLabel, getResourceString(1073741886));

      setButtonSelected(pattern2Radio, true);

      if (index >= 0)
      {
         pattern2Panel.selectPattern(index - 2);
      }
   }

   /**
    * Same as showPattern2State, but with base 51 and resource titles for the foreground and
    * background labels. For example, type 53 selects offset 2.
    */
   private void showPattern3State(int index)
   {
      setComponentEnabled(fgSpinner, true);
      setComponentEnabled(bgSpinner, true);
      setComponentEnabled(fgLabel, true);
      setComponentEnabled(bgLabel, true);

      setComponentEnabled(pattern2Panel, false);
      setComponentEnabled(pattern3Panel, true);
      setComponentEnabled(pattern4Panel, false);
      setComponentEnabled(urlField, false);

      setPatternText(fgLabel, getResourceString(1073741887));
      setPatternText(bgLabel, getResourceString(1073741888));

      setButtonSelected(pattern3Radio, true);

      if (index >= 0)
      {
         pattern3Panel.selectPattern(index - 51);
      }
   }

   /**
    * The fourth family takes no colours, so both choosers are disabled. The base is 65, so type 66
    * selects offset 1.
    */
   private void showPattern4State(int index)
   {
      setComponentEnabled(fgSpinner, false);
      setComponentEnabled(bgSpinner, false);
      setComponentEnabled(fgLabel, false);
      setComponentEnabled(bgLabel, false);

      setComponentEnabled(pattern2Panel, false);
      setComponentEnabled(pattern3Panel, false);
      setComponentEnabled(pattern4Panel, true);
      setComponentEnabled(urlField, false);

      setButtonSelected(pattern4Radio, true);

      if (index >= 0)
      {
         pattern4Panel.selectPattern(index - 65);
      }
   }

   private void showUrlState()
   {
      setComponentEnabled(fgSpinner, false);
      setComponentEnabled(bgSpinner, false);
      setComponentEnabled(fgLabel, false);
      setComponentEnabled(bgLabel, false);

      setComponentEnabled(pattern2Panel, false);
      setComponentEnabled(pattern3Panel, false);
      setComponentEnabled(pattern4Panel, false);
      setComponentEnabled(urlField, true);

      setButtonSelected(urlRadio, true);

      // Focusing the field and selecting its text lets typing replace the whole URL at once.
      if (urlField != null)
      {
         urlField.requestFocus();
         urlField.selectAll();
      }
   }

   /**
    * Every non-null source ends with a preview refresh and a modified flag, including sources not
    * matched below. Radio clicks pass -1 so each panel keeps the offset it had.
    */
   public void actionPerformed(ActionEvent event)
   {
      Object source = event.getSource();
      if (source != null)
      {
         if (source == undefinedRadio)
         {
            showUndefinedState();
         }
         else if (source == autoRadio)
         {
            showAutoState();
         }
         else if (source == generalRadio)
         {
            showGeneralState();
         }
         else if (source == numberRadio)
         {
            showNumberState();
         }
         else if (source == pattern2Radio)
         {
            showPattern2State(-1);
         }
         else if (source == pattern3Radio)
         {
            showPattern3State(-1);
         }
         else if (source == pattern4Radio)
         {
            showPattern4State(-1);
         }
         else if (source == urlRadio)
         {
            showUrlState();
         }
         else if (source == fgSpinner)
         {
            // A new foreground index goes to both colour-using panels, so their swatches match the
            // chooser even when that family is not selected.
            if (pattern2Panel != null)
            {
               pattern2Panel.setFgIndex(getFgIndex());
            }
            if (pattern3Panel != null)
            {
               pattern3Panel.setFgIndex(getFgIndex());
            }
         }
         else if (source == bgSpinner)
         {
            if (pattern2Panel != null)
            {
               pattern2Panel.setBgIndex(getBgIndex());
            }
            if (pattern3Panel != null)
            {
               pattern3Panel.setBgIndex(getBgIndex());
            }
         }
         else if (source == applyButton)
         {
            // Apply resets the mode to undefined and passes 1979 to cellBounds on both choosers.
            // getFgIndex and getBgIndex read 1979 as no index (-1).
            showUndefinedState();
            fgSpinner.cellBounds(1979);
            bgSpinner.cellBounds(1979);
         }
         

         refreshPreview();
         setModified(true);
      }
   }

   /**
    * Fills pattern from the controls. It returns false when the mode is undefined or when a colour
    * the mode needs reads as -1, but it still fills everything it can. If no radio is selected,
    * only setDirty(false) happens and the result is true.
    */
   public boolean readPattern(CellValue pattern)
   {
      boolean valid = true;

      if (undefinedRadio != null && undefinedRadio.isSelected())
      {
         valid = false;
      }
      else if (autoRadio != null && autoRadio.isSelected())
      {
         // Auto copies the whole saved patternState, including its type, row, col and any string.
         pattern.copyFrom(patternState);
      }
      else
      {
         pattern.setDirty(false);
         if (generalRadio != null && generalRadio.isSelected())
         {
            pattern.setType(0);
         }
         else if (numberRadio != null && numberRadio.isSelected())
         {
            pattern.setType(1);
            if (getFgIndex() == -1)
            {
               valid = false;
            }
            else
            {
               // The row holds the foreground index and the col holds the background index;
               // setPatternState and writeFormat use the same mapping.
               pattern.setRow(getFgIndex());
            }
         }
         else if (pattern2Radio != null && pattern2Radio.isSelected() && pattern2Panel != null)
         {
            pattern.setType(2 + pattern2Panel.getSelectedPattern());
            if (getFgIndex() == -1)
            {
               valid = false;
            }
            else
            {
               pattern.setRow(getFgIndex());
            }
            if (getBgIndex() == -1)
            {
               valid = false;
            }
            else
            {
               pattern.setCol(getBgIndex());
            }
         }
         else if (pattern3Radio != null && pattern3Radio.isSelected() && pattern3Panel != null)
         {
            pattern.setType(51 + pattern3Panel.getSelectedPattern());
            if (getFgIndex() == -1)
            {
               valid = false;
            }
            else
            {
               pattern.setRow(getFgIndex());
            }
            if (getBgIndex() == -1)
            {
               valid = false;
            }
            else
            {
               pattern.setCol(getBgIndex());
            }
         }
         else if (pattern4Radio != null && pattern4Radio.isSelected() && pattern4Panel != null)
         {
            pattern.setType(65 + pattern4Panel.getSelectedPattern());
         }
         else if (urlRadio != null && urlRadio.isSelected() && urlField != null)
         {
            // The environment's cached brush is refreshed from the URL text before the text is
            // stored in the pattern.
            getEnvironment().refreshCachedBrush(urlField.getText());
            pattern.setString(urlField.getText());
         }
      }
      return valid;
   }

   /**
    * The validity result is dropped, so the returned CellValue may be partly filled.
    */
   public CellValue createPattern()
   {
      CellValue pattern = new CellValue();
      readPattern(pattern);
      return pattern;
   }

   public void setPatternState(CellValue pattern)
   {
      // If the argument is the field itself, copyFrom is skipped. Afterwards the choosers always
      // show patternState's row and col and the preview is redrawn.
      if (pattern != patternState)
      {
         patternState.copyFrom(pattern);
      }

      if (fgSpinner != null)
      {
         fgSpinner.repaintCell(patternState.getRow());
      }
      if (bgSpinner != null)
      {
         bgSpinner.repaintCell(patternState.getCol());
      }
      refreshPreview();
   }

   /**
    * Sets every control from unpacked format values. An index of -1 means undefined. The mode is
    * chosen in priority order: undefined, auto, type 0, type 1, then the CellValue type checks.
    * After that the colours are applied and the panels that do not hold the value are reset.
    */
   private void applyFormatState(boolean undefinedAlways, boolean undefinedState, boolean patternUsed, boolean autoPattern,
                              int pattern, int fgIndex, int bgIndex, String patternURL)
   {
      applyButton.setVisible(undefinedAlways);

      // Each chooser first loses any earlier no-index entry (second label null, trailing slot -1),
      // so that entry only appears when the colour step below adds it back.
      if (fgSpinner != null)
      {
         fgSpinner.cellBounds(0);
         fgSpinner.setSecondLabel((String) null);
         fgSpinner.setTrailingSlot(-1);
      }
      if (bgSpinner != null)
      {
         bgSpinner.cellBounds(0);
         bgSpinner.setSecondLabel((String) null);
         bgSpinner.setTrailingSlot(-1);
      }

      // The undefined radio needs bit 4096 and is shown only if the format is undefined or always
      // allows undefined. The auto radio needs bit 1 and is shown only if the format's pattern is
      // used.
      setVisibleIfFlag(undefinedRadio, 4096, undefinedState || undefinedAlways);
      setVisibleIfFlag(autoRadio, 1, patternUsed);

      boolean usesFg = false;
      boolean usesBg = false;
      // shown records which control holds the format's value, so the reset steps below leave that
      // control's selection alone.
      Component shown = null;
      if (undefinedState)
      {
         showUndefinedState();
         usesFg = usesBg = true;
      }
      else if (autoPattern)
      {
         showAutoState();
      }
      else if (pattern == 0)
      {
         showGeneralState();
      }
      else if (pattern == 1)
      {
         showNumberState();
         usesFg = true;
      }
      else if (CellValue.isNumberCode(pattern))
      {
         showPattern2State(pattern);
         shown = pattern2Panel;
         usesFg = usesBg = true;
      }
      else if (CellValue.isFormulaType(pattern))
      {
         showPattern3State(pattern);
         shown = pattern3Panel;
         usesFg = usesBg = true;
      }
      else if (CellValue.isLogicalCode(pattern))
      {
         // A format already using the fourth family shows its radio and panel again if bit 1024 is
         // set, even if hasNewsPrintImage had hidden them.
         setVisibleIfFlag(pattern4Radio, 1024, true);
         setVisibleIfFlag(pattern4Panel, 1024, true);
         showPattern4State(pattern);
         shown = pattern4Panel;
      }
      else if (CellValue.isStringCode(pattern))
      {
         if (urlField != null)
         {
            urlField.setText(patternURL == null ? "" : patternURL);
         }
         showUrlState();
         shown = urlField;
      }

      if (usesFg)
      {
         // When the index is undefined, or undefined is always allowed, the chooser gets the
         // cached text as its second label and 1979 as its trailing slot. An index of -1 then
         // selects that slot.
         if (fgIndex == -1 || undefinedAlways)
         {
            fgSpinner.setSecondLabel(getPatternText());
            fgSpinner.setTrailingSlot(1979);
         }
         if (fgIndex == -1)
         {
            fgSpinner.repaintCell(1979);
         }
         else
         {
            fgSpinner.repaintCell(fgIndex);
         }
      }
      if (usesBg)
      {
         if (bgIndex == -1 || undefinedAlways)
         {
            bgSpinner.setSecondLabel(getPatternText());
            bgSpinner.setTrailingSlot(1979);
         }
         if (bgIndex == -1)
         {
            bgSpinner.repaintCell(1979);
         }
         else
         {
            bgSpinner.repaintCell(bgIndex);
         }
      }

      // The indices are read back from the choosers, so a selected slot 1979 comes back as -1.
      // When the foreground is -1, the panels fall back to colours 0 and 1.
      fgIndex = getFgIndex();
      bgIndex = getBgIndex();
      if (pattern2Panel != null)
      {
         if (shown != pattern2Panel)
            pattern2Panel.selectPattern(0);
         pattern2Panel.setColorIndices(fgIndex == -1 ? 0 : fgIndex, fgIndex == -1 ? 1 : bgIndex);
      }
      if (pattern3Panel != null)
      {
         if (shown != pattern3Panel)
            pattern3Panel.selectPattern(0);
         pattern3Panel.setColorIndices(fgIndex == -1 ? 0 : fgIndex, fgIndex == -1 ? 1 : bgIndex);
      }
      if (pattern4Panel != null && shown != pattern4Panel)
      {
         pattern4Panel.selectPattern(0);
      }
      if (urlField != null && shown != urlField)
      {
         urlField.setText("");
      }
   }

   public void readFormat(Format format)
   {
      try
      {
         // The arguments are built before the call. If one of them throws, such as the cast to
         // FormatImpl, applyFormatState never runs and the panel is left unchanged. If
         // applyFormatState itself throws, the state may be only partly applied. Either way the
         // Throwable is swallowed.
         applyFormatState(format.isUndefinedAlwaysAllowed(), format.isUndefined((short)13), ((FormatImpl)format)
            .isUsed((short)38), format.isPatternAuto(), format.getPattern(),
            format.isUndefined((short)14) ? -1 : format.getPatternFGIndex(),
            format.isUndefined((short)15) ? -1 : format.getPatternBGIndex(),
            format.isUndefined((short)18) ? "" : format.getPatternURL());
      }
      catch (Throwable ignored)
      {
         // ignored
      }
   }

   /**
    * A chooser value of 1979, or a missing chooser, gives -1, which callers treat as undefined.
    * getBgIndex works the same way.
    */
   private int getFgIndex()
   {
      return (fgSpinner != null && fgSpinner.fireAction() != 1979) ? fgSpinner.fireAction() : -1;
   }

   private int getBgIndex()
   {
      return (bgSpinner != null && bgSpinner.fireAction() != 1979) ? bgSpinner.fireAction() : -1;
   }

   /**
    * The reverse of applyFormatState. Undefined sets the undefined flag and marks both colours as
    * in use. Auto writes patternState and sets auto to true. Any other mode sets auto to false and
    * writes type 0, 1, or base 2, 51 or 65 plus the panel offset. Any Throwable stops the writing
    * partway and is ignored.
    */
   public void writeFormat(Format format)
   {
      try
      {
         boolean usesFg = false;
         boolean usesBg = false;

         if (undefinedRadio != null && undefinedRadio.isSelected())
         {
            format.setUndefined((short)13, true);
            usesFg = usesBg = true;
         }
         else if (autoRadio != null && autoRadio.isSelected())
         {
            // A string patternState becomes the URL; otherwise its type, row and col become the
            // pattern and its foreground and background indices.
            if (patternState.isStringValue())
            {
               format.setPatternURL(patternState.getStringValue());
            }
            else
            {
               format.setPattern((short)patternState.getType());
               format.setPatternFGIndex(patternState.getRow());
               format.setPatternBGIndex(patternState.getCol());
            }

            format.setPatternAuto(true);
         }
         else
         {
            format.setPatternAuto(false);
            if (generalRadio != null && generalRadio.isSelected())
            {
               format.setPattern((short)0);
            }
            else if (numberRadio != null && numberRadio.isSelected())
            {
               format.setPattern((short)1);
               usesFg = true;
            }
            else if (pattern2Radio != null && pattern2Radio.isSelected() && pattern2Panel != null)
            {
               format.setPattern((short)(2 + pattern2Panel.getSelectedPattern()));
               usesFg = usesBg = true;
            }
            else if (pattern3Radio != null && pattern3Radio.isSelected() && pattern3Panel != null)
            {
               format.setPattern((short)(51 + pattern3Panel.getSelectedPattern()));
               usesFg = usesBg = true;
            }
            else if (pattern4Radio != null && pattern4Radio.isSelected() && pattern4Panel != null)
            {
               format.setPattern((short)(65 + pattern4Panel.getSelectedPattern()));
            }
            else if (urlRadio != null && urlRadio.isSelected() && urlField != null)
            {
               format.setPatternURL(urlField.getText());
            }
         }

         // A colour the mode uses is written as its index, or marked undefined with 14 or 15 when
         // the chooser reads -1.
         if (usesFg)
         {
            if (getFgIndex() == -1)
            {
               format.setUndefined((short)14, true);
            }
            else
            {
               format.setPatternFGIndex(getFgIndex());
            }
         }
         if (usesBg)
         {
            if (getBgIndex() == -1)
            {
               format.setUndefined((short)15, true);
            }
            else
            {
               format.setPatternBGIndex(getBgIndex());
            }
         }
      }
      catch (Throwable ignored)
      {
         // ignored
      }
   }

   /**
    * Builds the three pattern panels when the builder asks for their IDs and keeps them in fields,
    * which is how the rest of the class gets them. Bit 0x100 of flags goes to the basic panel.
    */
   public JComponent createCustomControl(ControlSpec spec)
   {
      switch (spec.id)
      {
         case 1073872929:
            return pattern2Panel = new BasicPatternPanel(getEnvironment(), (flags & 0x100) != 0);
         case 1073872931:
            return pattern3Panel = new ExtendedPatternPanel(getEnvironment());
         case 1073872933:
            return pattern4Panel = new ImagePatternPanel(getEnvironment());
         default:
            return super.createCustomControl(spec);
      }
   }

   private void setVisibleByFlag(int flags, Component comp, int flag)
   {
      if (comp != null)
      {
         comp.setVisible((flags & flag) != 0);
      }
   }

   /**
    * Shows each control only if its bit is set. For example, flags 0x0E shows the general, number
    * and first-pattern radios and the first pattern panel, and hides the other mapped controls.
    * The undefined radio and the choosers are not handled here.
    */
   void updateVisibility()
   {
      setVisibleByFlag(flags, autoRadio, 1);
      setVisibleByFlag(flags, generalRadio, 2);
      setVisibleByFlag(flags, numberRadio, 4);
      setVisibleByFlag(flags, pattern2Radio, 8);
      setVisibleByFlag(flags, pattern2Panel, 8);
      setVisibleByFlag(flags, pattern3Radio, 16);
      setVisibleByFlag(flags, pattern3Panel, 16);
      setVisibleByFlag(flags, pattern4Radio, 1024);
      setVisibleByFlag(flags, pattern4Panel, 1024);
      setVisibleByFlag(flags, urlRadio, 2048);
      setVisibleByFlag(flags, urlField, 2048);
      setVisibleByFlag(flags, underlineCheck, 512);
      setVisibleByFlag(flags, fgLabel, 32);
      setVisibleByFlag(flags, bgLabel, 64);
      setVisibleByFlag(flags, getPreview(), 128);
   }

   private void setComponentEnabled(Component comp, boolean state)
   {
      if (comp != null)
      {
         comp.setEnabled(state);
      }
   }

   private void setButtonSelected(AbstractButton radio, boolean state)
   {
      if (radio != null)
      {
         radio.setSelected(state);
      }
   }

   private void setPatternText(PassiveComponent target, String text)
   {
      if (target != null)
      {
         target.setTitle(text);
      }
   }

   /**
    * Reuses one CellValue after the first paint and refreshes it from the controls each time, then
    * fills a rectangle inset 10 pixels at the sides, 17 at the top and 10 at the bottom.
    */
   protected void paintPreview(Graphics g)
   {
      Painter dc = getEnvironment().getDC(getPreview(), g, getEnvironment(), false);
      dc.setRedPen();

      if (previewPattern == null)
      {
         previewPattern = createPattern();
      }
      else
      {
         readPattern(previewPattern);
      }
      dc.setFillStyle(previewPattern);

      Dimension dim = getPreview().getSize();
      int left = 10;
      int top = 17;
      // For example, a 120x80 preview gives a 100x53 area at (10,17).
      int width = dim.width-20;
      int height = dim.height-27;

      // With underline checked, the fill shrinks by 2 and two solid 2-pixel bars are drawn along
      // its right and bottom. For 100x53, a 2x51 bar is drawn at (108,19), a 98x2 bar at (12,68),
      // and the fill is 98x51.
      if (underlineCheck != null && underlineCheck.isSelected())
      {
         int barThickness = 2;
         int barPadding = 2;

         int barWidth = width - barThickness;
         int barHeight = height - barPadding;

         dc.drawRectSolid(left+barWidth, top+barPadding, barThickness, barHeight);
         dc.drawRectSolid( left+barThickness, top+barHeight, barWidth, barPadding);
         dc.paintRect(left, top, barWidth, barHeight);
      }
      else
      {
         dc.paintRect(left, top, width, height);
      }
      // The Painter comes from the environment and is handed back here after painting.
      getEnvironment().release(dc);
   }

   /**
    * Loads the image class by name. A null instance, null or empty GIF data, or any Throwable
    * (missing class, failed cast, error during creation) gives false.
    */
   private boolean hasNewsPrintImage()
   {
      try
      {
         GIFData gpd = (GIFData) ObjConst.loadClass("com.f1j.paint.images.NewsPrint").newInstance();
         if (gpd == null)
         {
            return false;
         }
         else
         {
            String gifData = gpd.getGifData();
            if (gifData == null || gifData.length() <= 0)
            {
               return false;
            }
         }
      }
      catch (Throwable e)
      {
         return false;
      }
      return true;
   }

   /**
    * Typing only marks the panel modified. The preview is refreshed on focusLost.
    */
   public void insertUpdate(DocumentEvent e)
   {
      setModified(true);
   }

   public void removeUpdate(DocumentEvent e)
   {
      setModified(true);
   }

   public void focusLost(FocusEvent e)
   {
      refreshPreview();
      super.focusLost(e);
   }


   /**
    * Copied in by setPatternState and written out whole when the auto radio is selected.
    */
   private final CellValue patternState = new CellValue(); // Auto pattern
   private final int flags;

   private JRadioButton undefinedRadio;
   private JRadioButton autoRadio;
   private JRadioButton generalRadio;
   private JRadioButton numberRadio;
   private JRadioButton pattern2Radio;
   private JRadioButton pattern3Radio;
   private JRadioButton pattern4Radio;
   private JRadioButton urlRadio;

   private JCheckBox underlineCheck;

   private PassiveComponent fgLabel;
   private PassiveComponent bgLabel;

   /**
    * Their values are read through getFgIndex and getBgIndex, where 1979 means no index.
    */
   private PaletteChooser fgSpinner;
   private PaletteChooser bgSpinner;

   private BasicPatternPanel pattern2Panel;
   private ExtendedPatternPanel pattern3Panel;
   private ImagePatternPanel pattern4Panel;
   private JTextField urlField;

   private JButton applyButton;

   private String cachedText;
   /**
    * Created by the first paintPreview call and refilled in place after that.
    */
   private CellValue previewPattern;
}
