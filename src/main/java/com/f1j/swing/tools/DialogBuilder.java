/*
 * Builds a Swing dialog from a resource template. buildDialog reads the template from the owner's
 * resources and creates one component per control record. It links the records as DialogItem nodes
 * in template order, then rewinds the template twice: first to measure each container's grid
 * extent and growth, then to add each component to its parent's panel or to the main panel through
 * GridBagHelper. After the build, the id-based accessors walk the same linked list, and
 * radio-button indexes are counted by position from the first matching item. buildDialog must run
 * before any lookup, because it sets resources and the list head.
 */
package com.f1j.swing.tools;

import com.obvivio.util.DebugLog;
import com.f1j.swing.common.IconLoader;
import com.quavivan.util.ControlSpec;
import com.quavivan.util.Obj;
import com.quavivan.util.ObjConst;
import com.quavivan.util.RscBase;
import com.quavivan.util.Tagged;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;

public class DialogBuilder extends Obj implements Tagged {
   /**
    * Resource id of the template, and of the title string when the template gives no title.
    */
   private int dialogId;
   private int dialogVariant;
   /**
    * Set only in buildDialog; getString and the id matching go through it, so string lookups need
    * the dialog built first.
    */
   private RscBase resources;
   /**
    * Cursor over the template records: rewind and next step through them, and the per-record
    * fields (type, style, params, grid, margins) describe the current record in all three passes.
    */
   private ControlSpec dialogData;
   private ToolDialogHost owner;
   private Font font;
   /**
    * Taken from the owner when the builder is created; DialogUnitConverter scales every size by it
    * when the template is not in pixel units.
    */
   private Dimension dialogUnits;
   private GridBagHelper layout;
   /**
    * Head of the control list in template order, or null before buildDialog; all lookups walk it.
    */
   private DialogBuilder.DialogItem firstControl;
   private static boolean isJava14 = ObjConst.getJavaVersion() > 1.399999999D;

   /**
    * Only the owner's dialog units and font are captured here; the template and resources are not
    * read until buildDialog.
    */
   public DialogBuilder(ToolDialogHost owner, int dialogId, int dialogVariant) {
      this.dialogId = dialogId;
      this.dialogVariant = dialogVariant;
      this.owner = owner;
      this.dialogUnits = owner.getDialogUnits();
      this.font = owner.getFont();
      this.firstControl = null;
   }

   /**
    * Descends through panel, tab, scroll and viewport containers into the first child that is a
    * JComponent, can request focus and is enabled, and returns that child's own result. Later
    * siblings are not tried when that child yields null. A container with no such child gives
    * null. A table also gives null, so focus never lands on one, and any other component is
    * returned as it is.
    */
   private JComponent firstFocusable(JComponent component) {
      if (component instanceof JPanel || component instanceof JTabbedPane || component instanceof JScrollPane || component instanceof JViewport) {
         int count = component.getComponentCount();

         for(int index = 0; index < count; ++index) {
            Component child = component.getComponent(index);
            if (child instanceof JComponent) {
               JComponent candidate;
               if ((candidate = (JComponent)child).isRequestFocusEnabled() && candidate.isEnabled()) {
                  return this.firstFocusable(candidate);
               }
            }
         }

         return null;
      } else {
         return component instanceof JTable ? null : component;
      }
   }

   /**
    * Walks the list and skips fixed items (labels, groups, images, canvases and any control that
    * is a parent) and disabled ones; the first item that firstFocusable resolves wins. If none
    * qualifies, the first item's component is returned even when it is fixed or disabled, and null
    * only when the list is empty.
    */
   public JComponent getDefaultFocus() {
      DialogBuilder.DialogItem item = this.firstControl;

      while(item != null) {
         if (!item.isFixed && item.component.isRequestFocusEnabled() && item.component.isEnabled()) {
            JComponent focus;
            if ((focus = this.firstFocusable(item.component)) != null) {
               return focus;
            }
         }

         item = item.next;
      }

      return this.firstControl == null ? null : this.firstControl.component;
   }

   /**
    * Matches the raw template id with ==, unlike getComponent, which goes through
    * resources.matchID. buildDialog relies on this for parent lookups, so every parentId in the
    * template must name a control in it, or the returned null is dereferenced.
    */
   protected DialogBuilder.DialogItem findControl(int id) {
      for(DialogBuilder.DialogItem item = this.firstControl; item != null; item = item.next) {
         if (item.column == id) {
            return item;
         }
      }

      return null;
   }

   /**
    * Returns the first item accepted by matchID, or null. The typed getters below only cast this
    * result, so a null passes through and a wrong control type throws ClassCastException.
    */
   public JComponent getComponent(int id) {
      for(DialogBuilder.DialogItem item = this.firstControl; item != null; item = item.next) {
         if (this.resources.matchID(id, item.column)) {
            return item.component;
         }
      }

      return null;
   }

   /**
    * Finds the first item matching id, then counts forward with that item as index 0. It returns
    * the position of the first selected radio button, or -1 at the end of the list or at the next
    * group start. Example: A(id 5, style 2), B, C selected, D(style 2) gives getSelectedIndex(5)
    * == 2.
    */
   public int getSelectedIndex(int id) {
      int index = 0;

      DialogBuilder.DialogItem item;
      for(item = this.firstControl; item != null && !this.resources.matchID(id, item.column); item = item.next) {
         ;
      }

      while(item != null) {
         // flag 2 starts the next radio group
         if (index > 0 && (item.flags & 2) != 0) {
            return -1;
         }

         // Non-radio items still advance the index, so the result is a list position, the same
         // counting that setSelectedIndex uses.
         if (item.type == 8 && ((DialogRadioButton)item.component).isSelected()) {
            return index;
         }

         item = item.next;
         ++index;
      }

      return -1;
   }

   /**
    * Params 0 and 1 (default 4 each) become the padding that the second pass uses for child
    * margins. Param 2 sets the horizontal gap, and param 3 the vertical gap, but only when param 2
    * is also present. The component must be a GroupContainer.
    */
   protected void applyGroupParams(DialogBuilder.DialogItem item) {
      item.padX = this.dialogData.getParamOr(0, 4);
      item.padY = this.dialogData.getParamOr(1, 4);
      if (this.dialogData.hasParam(2)) {
         ((GroupContainer)item.component).setHgap(this.dialogData.getParam(2));
         if (this.dialogData.hasParam(3)) {
            ((GroupContainer)item.component).setVgap(this.dialogData.getParam(3));
         }
      }

   }

   /**
    * The insets argument is read and written. For dialog-unit templates it is overwritten with a
    * margin of 4 (compact) or 7 and handed, converted, to owner.setPadding. For pixel templates it
    * is left as given and becomes the main panel's insets at the end.
    */
   public void buildDialog(Insets insets) {
      this.resources = this.owner.getResources();
      this.dialogData = this.resources.getDialog(this.dialogId, this.dialogVariant);
      DialogBuilder.DialogItem previous = null;
      ButtonGroup group = null;
      ComboSelector pendingLabel = null;
      // rewind must come before each next() loop; its boolean result is handed to DebugLog.
      DebugLog.setTraceEnabled(this.dialogData.rewind());
      boolean pixelUnits;
      if (!(pixelUnits = this.dialogData.pixelUnits)) {
         int margin = this.dialogData.compact ? 4 : 7;
         insets.bottom = margin;
         insets.top = margin;
         insets.right = margin;
         insets.left = margin;
         this.owner.setPadding(DialogUnitConverter.toPixels(this.dialogUnits, insets));
      }

      String title;
      // A missing or empty template title falls back to the string whose id is the dialog id; if
      // that is empty too, the title is left unchanged.
      if ((title = this.dialogData.title) == null || title.length() == 0) {
         title = this.getString(this.dialogId);
      }

      if (title != null && title.length() != 0) {
         this.owner.setTitle(title);
      }

      this.layout = new GridBagHelper();
      // Used only for group boxes (type 7) in pixel templates, as the insets of their inner panel.
      Insets groupInsets;
      if (pixelUnits) {
         groupInsets = new Insets(-3, 0, 3, 0);
      } else {
         groupInsets = new Insets(0, 0, 0, 0);
         DialogUnitConverter.toPixels(this.dialogUnits, groupInsets);
      }

      // Creation pass: one item per record, linked in order. pendingLabel carries a label that has
      // a mnemonic (types 9 and 15) to the next control that accepts it. Buttons with their own
      // mnemonic and the owner's OK, Cancel and Help buttons drop it without attaching. Types 7,
      // 16, 20, 21, 22 and unknown types leave it pending for a later control, and a label without
      // a mnemonic keeps an earlier pending one.
      while(this.dialogData.next()) {
         DialogBuilder.DialogItem item = new DialogBuilder.DialogItem();
         item.type = (short)this.dialogData.controlType;
         item.flags = this.dialogData.style;
         item.column = this.dialogData.controlId;
         item.parentId = this.dialogData.parentId;
         if (previous == null) {
            this.firstControl = item;
         } else {
            previous.next = item;
         }

         switch (this.dialogData.controlType) {
            case 1: {
               DialogButton button = new DialogButton(this.dialogData.text);
               if (this.dialogData.hasParam(0)) {
                  button.setStyle(this.dialogData.getParam(0));
               }

               // A button with its own mnemonic ignores the pending label, but the label is still
               // cleared below.
               if (this.dialogData.mnemonic != '\0') {
                  button.setMnemonic(this.dialogData.mnemonic);
               } else if (pendingLabel != null) {
                  pendingLabel.attachTo(button);
               }

               pendingLabel = null;
               item.component = button;
               break;
            }
            case 2:
               // OK, Cancel and Help buttons come from the owner; the template text replaces
               // theirs only when it is not empty.
               item.component = this.owner.createOkButton();
               if (this.dialogData.text != null && this.dialogData.text.length() > 0) {
                  ((DialogButton)item.component).setText(this.dialogData.text);
               }

               pendingLabel = null;
               break;
            case 3: {
               AbstractButton checkBox = new TriStateCheckBox(this.dialogData.text);
               if (this.dialogData.mnemonic != '\0') {
                  checkBox.setMnemonic(this.dialogData.mnemonic);
               } else if (pendingLabel != null) {
                  pendingLabel.attachTo(checkBox);
               }

               pendingLabel = null;
               item.component = checkBox;
               break;
            }
            case 4:
               item.component = this.owner.createCustomControl(this.dialogData);
               if (pendingLabel != null) {
                  pendingLabel.attachTo(item.component);
                  pendingLabel = null;
               }
               break;
            case 5: {
               DialogComboBox comboBox = new DialogComboBox();
               // style flag 0x80 makes the combo box editable
               boolean editable = (this.dialogData.style & 128) != 0;
               comboBox.setEditable(editable);
               if (editable) {
                  // Cursor type 2 is Cursor.TEXT_CURSOR; it is set on the editor field that
                  // accepts typing, not on the combo box as a whole.
                  Dialog.getEditorField(comboBox).setCursor(Cursor.getPredefinedCursor(2));
               }

               if (this.dialogData.hasParam(0)) {
                  // Param 0 is a resource id whose string is split on ';' by splitList.
                  this.setComboItems(comboBox, this.getString(this.dialogData.getResourceParam(0)));
               }

               if (this.dialogData.hasParam(1)) {
                  // Param 1 is a preferred width, scaled by the horizontal dialog unit unless the
                  // template is in pixel units.
                  int width = this.dialogData.getParam(1);
                  if (!this.dialogData.pixelUnits) {
                     width = DialogUnitConverter.toPixelsX(this.dialogUnits, width);
                  }

                  comboBox.setPreferredWidth(width);
               }

               if (pendingLabel != null) {
                  pendingLabel.attachTo(comboBox);
                  pendingLabel = null;
               }

               item.component = comboBox;
               break;
            }
            case 6:
               item.component = this.owner.createCancelButton();
               if (this.dialogData.text != null && this.dialogData.text.length() > 0) {
                  ((DialogButton)item.component).setText(this.dialogData.text);
               }

               pendingLabel = null;
               break;
            case 7:
               // Group box: children go into the separate inner panel created below, not into the
               // component itself.
               item.component = new PassiveComponent(this.dialogData.text, this.dialogData.pixelUnits);
               this.applyGroupParams(item);
               item.panel = new JPanel();
               item.isFixed = true;
               break;
            case 8: {
               AbstractButton radioButton = new DialogRadioButton(this.dialogData.text);
               if (this.dialogData.mnemonic != '\0') {
                  radioButton.setMnemonic(this.dialogData.mnemonic);
               } else if (pendingLabel != null) {
                  pendingLabel.attachTo(radioButton);
               }

               pendingLabel = null;
               item.component = radioButton;
               // A radio button opens a new ButtonGroup when style bit 2 is set or when no group
               // exists yet. Otherwise it joins the previous group, even when other controls come
               // in between. Example: R1(style 2), label, R2, R3(style 2) gives groups {R1, R2}
               // and {R3}.
               if ((this.dialogData.style & 2) != 0 || group == null) {
                  group = new ButtonGroup();
               }

               group.add(radioButton);
               break;
            }
            case 9:
            case 15: {
               ComboSelector label = new ComboSelector(this.owner.getContext(), this.dialogData.text, 2);
               // Param 0 is the label style, 1 when absent.
               label.setStyle(this.dialogData.getParamOr(0, 1));
               if (this.dialogData.mnemonic != '\0') {
                  label.setMnemonicChar(this.dialogData.mnemonic);
                  pendingLabel = label;
               }

               item.component = label;
               item.isFixed = true;
               break;
            }
            case 10:
               // With fewer than two params this is a plain EditField sized by param 0 (default
               // 1). Otherwise it is a HistoryField keyed by the owner's class name plus param 1,
               // for example "pkg.Owner.3", with param 0 as the history size, clamped to at least
               // 0.
               if (this.dialogData.getParamCount() < 2) {
                  item.component = new EditField(this.dialogData.getParamOr(0, 1));
               } else {
                  int historySize = this.dialogData.hasParam(0) ? this.dialogData.getParam(0) : 0;
                  if (historySize < 0) {
                     historySize = 0;
                  }

                  item.component = new HistoryField(this.owner.getClass().getName() + "." + this.dialogData.getParam(1), historySize);
               }

               item.component.setCursor(Cursor.getPredefinedCursor(2));
               if (pendingLabel != null) {
                  pendingLabel.attachTo(item.component);
                  pendingLabel = null;
               }
               break;
            case 11: {
               // Params 0 and 1 both default to 1.
               RulerTextPane textPane = new RulerTextPane(this.dialogData.getParamOr(0, 1), this.dialogData.getParamOr(1, 1));
               textPane.getTextArea().setCursor(Cursor.getPredefinedCursor(2));
               if (pendingLabel != null) {
                  pendingLabel.attachTo(textPane);
                  pendingLabel = null;
               }

               item.component = textPane;
               break;
            }
            case 12: {
               JSlider slider;
               // The JSlider constructor is chosen by param count, so param 0 means orientation
               // with one param, minimum with two or three, and orientation again with four or
               // more. Params past the fourth are ignored.
               switch (this.dialogData.getParamCount()) {
                  case 0:
                     slider = new JSlider();
                     break;
                  case 1:
                     slider = new JSlider(this.dialogData.getParam(0));
                     break;
                  case 2:
                     slider = new JSlider(this.dialogData.getParam(0), this.dialogData.getParam(1));
                     break;
                  case 3:
                     slider = new JSlider(this.dialogData.getParam(0), this.dialogData.getParam(1), this.dialogData.getParam(2));
                     break;
                  default:
                     slider = new JSlider(this.dialogData.getParam(0), this.dialogData.getParam(1), this.dialogData.getParam(2), this.dialogData.getParam(3));
               }

               // Client property read by the Metal look and feel to fill the slider track.
               slider.putClientProperty("JSlider.isFilled", Boolean.TRUE);
               if (pendingLabel != null) {
                  pendingLabel.attachTo(slider);
                  pendingLabel = null;
               }

               item.component = slider;
               break;
            }
            case 13: {
               ValueField valueField;
               // With two or more params, params 0 and 1 are passed to ValueField; otherwise it
               // gets only the owner's context.
               if (this.dialogData.getParamCount() < 2) {
                  valueField = new ValueField(this.owner.getContext());
               } else {
                  valueField = new ValueField(this.owner.getContext(), this.dialogData.getParam(0), this.dialogData.getParam(1));
               }

               valueField.setCursor(Cursor.getPredefinedCursor(2));
               if (pendingLabel != null) {
                  pendingLabel.attachTo(valueField);
                  pendingLabel = null;
               }

               item.component = valueField;
               break;
            }
            case 14: {
               SortedListPane listPane = new SortedListPane();
               // each parameter count also applies the settings of the smaller counts
               switch (this.dialogData.getParamCount()) {
                  // Example: three params give the items from the string resource in param 2, the
                  // cell width from param 1 and the visible row count from param 0. A count above
                  // 3 reaches default and sets none of them.
                  case 3: {
                     String items = this.getString(this.dialogData.getResourceParam(2));
                     if (items != null && items.length() > 0) {
                        listPane.setItems(splitList(items));
                     }
                  }
                  case 2: {
                     int cellWidth = this.dialogData.getParam(1);
                     if (!this.dialogData.pixelUnits) {
                        cellWidth = DialogUnitConverter.toPixelsX(this.dialogUnits, cellWidth);
                     }

                     listPane.getList().setFixedCellWidth(cellWidth);
                  }
                  case 1:
                     listPane.getList().setVisibleRowCount(this.dialogData.getParam(0));
                     break;
                  default:
                     break;
               }

               if (pendingLabel != null) {
                  pendingLabel.attachTo(listPane);
                  pendingLabel = null;
               }

               item.component = listPane;
               break;
            }
            case 16:
            case 21:
               // Type 21 makes a TabPanel titled with the record text, type 16 a FramePanel; both
               // get an inner panel for children.
               item.component = this.dialogData.controlType == 21 ? new TabPanel(this.dialogData.text) : new FramePanel();
               this.applyGroupParams(item);
               item.panel = new JPanel();
               item.isFixed = true;
               break;
            case 17:
               item.component = this.owner.createHelpButton();
               if (this.dialogData.text != null && this.dialogData.text.length() > 0) {
                  ((DialogButton)item.component).setText(this.dialogData.text);
               }

               pendingLabel = null;
               break;
            case 18: {
               // Param 0, when present, is passed to repaintCell.
               PaletteChooser chooser = new PaletteChooser(this.owner.getPaletteSource());
               if (this.dialogData.getParamCount() > 0) {
                  chooser.repaintCell(this.dialogData.getParam(0));
               }

               if (pendingLabel != null) {
                  pendingLabel.attachTo(chooser);
                  pendingLabel = null;
               }

               item.component = chooser;
               break;
            }
            case 19: {
               // Param 0 is passed twice. With four or more params, the last argument is param 2 ×
               // 10^param 3, so 5 and -2 give 0.05; otherwise it is param 2, default 1.
               ActionSpinner spinner = new ActionSpinner(this.owner.getContext(), this.dialogData.getParam(0), this.dialogData.getParam(0), this.dialogData.getParam(1), this.dialogData.getParamCount() >= 4 ? this.dialogData.getParam(2) * Math.pow(10.0D, (double)this.dialogData.getParam(3)) : this.dialogData.getParamOr(2, 1));
               if (pendingLabel != null) {
                  pendingLabel.attachTo(spinner);
                  pendingLabel = null;
               }

               item.component = spinner;
               break;
            }
            case 20: {
               JLabel image = new JLabel();
               if (this.dialogData.getParamCount() > 0) {
                  // Param 0 is the image's resource id; the label's background is passed to the
                  // loader with it.
                  image.setIcon(new ImageIcon(IconLoader.loadImage(this.resources, this.dialogData.getResourceParam(0), image.getBackground())));
               }

               item.component = image;
               item.isFixed = true;
               break;
            }
            case 22:
               // Style bit 32 is passed to the canvas as a flag.
               item.component = new DialogCanvas((this.dialogData.style & 32) != 0);
               item.isFixed = true;
               break;
            default:
               // An unknown type still gets linked into the list, with no component.
               item.component = null;
         }

         if (item.component != null) {
            // Every created component gets the owner's font captured in the constructor.
            item.component.setFont(this.font);
         }

         previous = item;
      }

      // previous is still null when the template has no records, so at least one control record is
      // needed here.
      previous.next = null;
      Container contentPane = this.owner.getContentPane();
      JPanel mainPanel = new JPanel();
      int maxRight = 0;
      int maxBottom = 0;
      boolean growsX = false;
      boolean growsY = false;
      this.dialogData.rewind();

      // first pass: extent and growth of each container
      while(this.dialogData.next()) {
         // maxRight and maxBottom become the largest end column and end row among a container's
         // children, and any positive weight marks it as growing. Example: a child at gridX 2 with
         // gridWidth 3 makes maxRight at least 5. The second pass uses these to recognise the last
         // column and row.
         if (this.dialogData.parentId >= 0) {
            DialogBuilder.DialogItem parent = this.findControl(this.dialogData.parentId);
            parent.maxRight = Math.max(parent.maxRight, this.dialogData.gridX + this.dialogData.gridWidth);
            parent.maxBottom = Math.max(parent.maxBottom, this.dialogData.gridY + this.dialogData.gridHeight);
            parent.growsX |= this.dialogData.weightX > 0;
            parent.growsY |= this.dialogData.weightY > 0;
         } else {
            maxRight = Math.max(maxRight, this.dialogData.gridX + this.dialogData.gridWidth);
            maxBottom = Math.max(maxBottom, this.dialogData.gridY + this.dialogData.gridHeight);
            growsX |= this.dialogData.weightX > 0;
            growsY |= this.dialogData.weightY > 0;
         }
      }

      this.dialogData.rewind();

      // second pass: place every control in its container
      while(this.dialogData.next()) {
         // Each record is found again by its id. Style bits 4 and 32 choose the fill: 4 alone
         // gives 2, 32 alone 3, both 1, neither 0.
         DialogBuilder.DialogItem control = this.findControl(this.dialogData.controlId);
         JComponent component = control.component;
         int fill = 0;
         int anchor = 10;
         switch (this.dialogData.style & 36) {
            case 4:
               fill = 2;
               break;
            case 32:
               fill = 3;
               break;
            case 36:
               fill = 1;
               break;
            default:
               break;
         }

         // Canvases (type 22) always keep anchor 10.
         if (this.dialogData.controlType != 22) {
            if (this.dialogData.pixelUnits) {
               // In pixel templates only the listed mixes of bits 1, 8, 16 and 64 change the
               // anchor; any other mix keeps 10.
               switch (this.dialogData.style & 89) {
                  case 1:
                     anchor = 13;
                     break;
                  case 8:
                     anchor = 11;
                     break;
                  case 9:
                     anchor = 12;
                     break;
                  case 16:
                     anchor = 15;
                     break;
                  case 17:
                     anchor = 14;
                     break;
                  case 64:
                     anchor = 17;
                     break;
                  case 72:
                     anchor = 18;
                     break;
                  case 80:
                     anchor = 16;
                     break;
                  default:
                     break;
               }
            } else {
               // In dialog-unit templates bit 256 also counts, and any unlisted mix, including no
               // bits, falls to 17, while 256 alone keeps 10. So style 0 anchors at 10 in pixel
               // mode but at 17 here.
               switch (this.dialogData.style & 345) {
                  case 1:
                     anchor = 13;
                     break;
                  case 8:
                  case 72:
                     anchor = 18;
                     break;
                  case 9:
                     anchor = 12;
                     break;
                  case 16:
                  case 80:
                     anchor = 16;
                     break;
                  case 17:
                     anchor = 14;
                     break;
                  case 256:
                     break;
                  case 264:
                     anchor = 11;
                     break;
                  case 272:
                     anchor = 15;
                     break;
                  default:
                     anchor = 17;
               }
            }
         }

         JComponent container;
         int rightEdge;
         if (this.dialogData.parentId >= 0) {
            DialogBuilder.DialogItem parent = this.findControl(this.dialogData.parentId);
            // Any control that has children is marked fixed, so getDefaultFocus skips it. Children
            // go into the parent's inner panel when it has one (types 7, 16, 21), otherwise into
            // the parent component.
            parent.isFixed = true;
            container = parent.panel == null ? parent.component : parent.panel;
            if (!this.dialogData.pixelUnits) {
               // The parent's padding is passed to getMargins, and the result is converted to
               // pixels.
               DialogUnitConverter.toPixels(this.dialogUnits, this.dialogData.getMargins(parent.padX, parent.padY));
               // A child whose end column equals the parent's maxRight sits in the last column.
               // There shrinkRight subtracts the parent's padX, keepRight keeps the margin, and
               // otherwise the right margin is zeroed. Example: with maxRight 5, a child at gridX
               // 3 with width 2 qualifies. The bottom edge follows the same rule.
               if (this.dialogData.gridX + this.dialogData.gridWidth == parent.maxRight) {
                  if (this.dialogData.shrinkRight) {
                     this.dialogData.margins.right -= parent.padX;
                  } else if (!this.dialogData.keepRight) {
                     this.dialogData.margins.right = 0;
                  }
               }

               if (this.dialogData.gridY + this.dialogData.gridHeight == parent.maxBottom) {
                  if (this.dialogData.shrinkBottom) {
                     this.dialogData.margins.bottom -= parent.padY;
                  } else if (!this.dialogData.keepBottom) {
                     this.dialogData.margins.bottom = 0;
                  }
               }
            }

            rightEdge = parent.maxRight;
         } else {
            container = mainPanel;
            if (!this.dialogData.pixelUnits) {
               // Top-level controls use a fixed padding of 7 instead of a parent's, with the same
               // last-column and last-row rules.
               DialogUnitConverter.toPixels(this.dialogUnits, this.dialogData.getMargins(7, 7));
               if (this.dialogData.gridX + this.dialogData.gridWidth == maxRight) {
                  if (this.dialogData.shrinkRight) {
                     this.dialogData.margins.right -= 7;
                  } else if (!this.dialogData.keepRight) {
                     this.dialogData.margins.right = 0;
                  }
               }

               if (this.dialogData.gridY + this.dialogData.gridHeight == maxBottom) {
                  if (this.dialogData.shrinkBottom) {
                     this.dialogData.margins.bottom -= 7;
                  } else if (!this.dialogData.keepBottom) {
                     this.dialogData.margins.bottom = 0;
                  }
               }
            }

            rightEdge = maxRight;
         }

         // Example: a tab at gridX 0 with width 2 in a container whose right edge is 4 is flagged
         // as having a right neighbour.
         if (this.dialogData.controlType == 21 && this.dialogData.gridX + this.dialogData.gridWidth < rightEdge) {
            ((TabPanel)component).hasRightNeighbor = true;
         }

         if (this.dialogData.pixelUnits) {
            switch (this.dialogData.controlType) {
               case 7:
                  // Pixel templates give group boxes one extra unit of vertical padding.
                  // Dialog-unit templates instead scale padX and padY by the x and y dialog units.
                  // Both change the current record's fields in place.
                  ++this.dialogData.padY;
                  break;
               default:
                  break;
            }
         } else {
            this.dialogData.padX = DialogUnitConverter.toPixelsX(this.dialogUnits, this.dialogData.padX);
            this.dialogData.padY = DialogUnitConverter.toPixelsY(this.dialogUnits, this.dialogData.padY);
         }

         // A container item's inner panel fills cell 0,0 of the component with weight 100. Its
         // fill follows the children's growth, with the same mapping as the style bits: x only
         // gives 2, y only 3, both 1. GroupContainers are then told which panel holds their
         // content.
         if (control.panel != null) {
            Insets panelInsets;
            if (this.dialogData.pixelUnits && this.dialogData.controlType == 7) {
               panelInsets = groupInsets;
            } else {
               panelInsets = new Insets(0, 0, 0, 0);
            }

            int panelFill;
            if (control.growsX) {
               if (control.growsY) {
                  panelFill = 1;
               } else {
                  panelFill = 2;
               }
            } else if (control.growsY) {
               panelFill = 3;
            } else {
               panelFill = 0;
            }

            this.layout.addComponent(this.owner.getLayoutConstraints(), control.component, control.panel, 0, 0, 1, 1, 100, 100, 0, 0, panelInsets, panelFill, 18);
            if (control.component instanceof GroupContainer) {
               ((GroupContainer)control.component).setContentPanel(control.panel);
            }
         }

         if (this.dialogData.pixelUnits) {
            this.layout.addComponent(this.owner.getLayoutConstraints(), container, component, this.dialogData.gridX, this.dialogData.gridY, this.dialogData.gridWidth, this.dialogData.gridHeight, this.dialogData.weightX, this.dialogData.weightY, this.dialogData.padX, this.dialogData.padY, this.dialogData.margins, fill, anchor);
         } else {
            this.layout.addComponent(this.owner.getLayoutConstraints(), container, component, this.dialogData.gridX, this.dialogData.gridY, this.dialogData.gridWidth, this.dialogData.gridHeight, this.dialogData.weightX, this.dialogData.weightY, this.dialogData.padX, this.dialogData.padY, this.dialogData.margins, fill, anchor);
         }
      }

      // The main panel is stretched by the top-level controls' growth in the same way, then added
      // at 0,0 of the content pane, with the caller's insets only for pixel templates.
      int mainFill;
      if (growsX) {
         if (growsY) {
            mainFill = 1;
         } else {
            mainFill = 2;
         }
      } else if (growsY) {
         mainFill = 3;
      } else {
         mainFill = 0;
      }

      this.layout.addComponent(this.owner.getLayoutConstraints(), contentPane, mainPanel, 0, 0, 1, 1, 100, 100, 0, 0, this.dialogData.pixelUnits ? insets : new Insets(0, 0, 0, 0), mainFill, 18);
   }

   /**
    * Finds the first item matching id and steps index items forward, ignoring group boundaries and
    * item types, then selects that item; the ButtonGroup deselects the others in its group.
    * Example: index 2 selects the second item after the match. An index of 0 or below selects the
    * matching item itself, and a count past the end does nothing.
    */
   public void setSelectedIndex(int id, int index) {
      int position = 0;

      DialogBuilder.DialogItem item;
      for(item = this.firstControl; item != null && !this.resources.matchID(id, item.column); item = item.next) {
         ;
      }

      while(item != null && position < index) {
         item = item.next;
         ++position;
      }

      if (item != null) {
         ((DialogRadioButton)item.component).setSelected(true);
      }

   }

   /**
    * The result of getComponent is cast without a check, so an unknown id gives null here and
    * throws on the call.
    */
   public boolean isChecked(int id) {
      return ((TriStateCheckBox)this.getComponent(id)).isSelected();
   }

   public void setChecked(int id, boolean checked) {
      ((TriStateCheckBox)this.getComponent(id)).setSelected(checked);
   }

   public void setListItems(SortedListPane listPane, int stringId) {
      this.setListItems(listPane, this.getString(stringId));
   }

   /**
    * Splits the string with splitList; a null string clears the list.
    */
   public void setListItems(SortedListPane listPane, String items) {
      this.setListItems(listPane, splitList(items));
   }

   public void setListItems(SortedListPane listPane, String[] items) {
      listPane.setItems(items);
   }

   /**
    * Fills the combo box with the given id from the ';'-separated string resource stringId.
    */
   public void setText3(int id, int stringId) {
      this.setComboItem(id, this.getString(stringId));
   }

   public void setComboItem(int id, String items) {
      this.setComboItems((JComboBox)this.getComponent(id), items);
   }

   public void setComboItems(JComboBox comboBox, int stringId) {
      this.setComboItems(comboBox, this.getString(stringId));
   }

   public void setComboItems(JComboBox comboBox, String items) {
      this.setComboItems(comboBox, splitList(items));
   }

   public void setComboItems(JComboBox comboBox, String[] items) {
      // Replaces the whole model; a DefaultComboBoxModel built from a non-empty array selects its
      // first item.
      comboBox.setModel(new DefaultComboBoxModel<>(items));
   }

   protected String getString(int id) {
      return this.resources.getString(id);
   }

   public JTextField getTextField(int id) {
      return (JTextField)this.getComponent(id);
   }

   public TriStateCheckBox getCheckBox(int id) {
      return (TriStateCheckBox)this.getComponent(id);
   }

   /**
    * Under erasure the cast to T is checked only where the caller stores the result, so a wrong
    * type fails at the call site, not here.
    */
   public <T extends AbstractButton> T getButton(int id) {
      return (T)this.getComponent(id);
   }

   public JComboBox getComboBox(int id) {
      return (JComboBox)this.getComponent(id);
   }

   public ComboSelector getList(int id) {
      return (ComboSelector)this.getComponent(id);
   }

   public JPanel getPanel(int id) {
      return (JPanel)this.getComponent(id);
   }

   public DialogRadioButton getRadioButton(int id) {
      return (DialogRadioButton)this.getComponent(id);
   }

   public JSlider getSlider(int id) {
      return (JSlider)this.getComponent(id);
   }

   public JTextField getEditField(int id) {
      return (JTextField)this.getComponent(id);
   }

   public PaletteChooser getTreeControl(int id) {
      return (PaletteChooser)this.getComponent(id);
   }

   public ActionSpinner getNumberField(int id) {
      return (ActionSpinner)this.getComponent(id);
   }

   public SortedListPane getListBox(int id) {
      return (SortedListPane)this.getComponent(id);
   }

   public RulerTextPane getGrid(int id) {
      return (RulerTextPane)this.getComponent(id);
   }

   public PassiveComponent getGroupBox(int id) {
      return (PassiveComponent)this.getComponent(id);
   }

   public TabPanel getTabPanel(int id) {
      return (TabPanel)this.getComponent(id);
   }

   public DialogCanvas getCanvas(int id) {
      return (DialogCanvas)this.getComponent(id);
   }

   public static String[] splitList(String text) {
      // null gives an empty array and "" gives one empty item. The counting pass sizes an array of
      // empty strings, and the second pass fills it. Example: "a;;b;c" gives ["a;b", "c"], and
      // "a;" gives ["a", ""].
      return text != null ? splitPass(text, false, splitPass(text, true, (String[])null)) : new String[0];
   }

   // ';' separates the items and a doubled ";;" stands for a literal ';'.
   // The counting pass returns an array of empty items, the second pass fills it.
   private static String[] splitPass(String text, boolean countOnly, String[] items) {
      char[] chars = text.toCharArray();
      char separator = ';';
      int itemIndex = 0;
      int start = 0;
      int pos = 0;

      while(true) {
         // At the end of the text the counting pass adds one for the last item, so n splits give n
         // + 1 items, and the fill pass appends the tail after the last split.
         if (pos >= chars.length) {
            if (countOnly) {
               ++itemIndex;
               String[] result = new String[itemIndex];

               for(int index = 0; index < itemIndex; ++index) {
                  result[index] = "";
               }

               return result;
            }

            items[itemIndex] = items[itemIndex] + text.substring(start, chars.length);
            return items;
         }

         // A run of separators is measured in full. An odd length ends the current item, and each
         // pair adds one literal ';'. Example: "a;;;b" gives ["a;", "b"].
         if (chars[pos] == separator) {
            int run = 1;

            for(int next = pos + 1; next < chars.length && chars[next] == separator; ++next) {
               ++run;
            }

            boolean splits = run % 2 == 1;
            int literals = run / 2;
            if (countOnly) {
               if (splits) {
                  ++itemIndex;
               }

               // Skips past the pairs; the increment below then leaves the run, and for an even
               // run also passes the one non-separator character that follows it.
               pos += 2 * literals;
            } else {
               String escaped = "";

               for(int index = 0; index < literals; ++index) {
                  escaped = escaped + separator;
               }

               if (splits) {
                  // On a split, the literals end the current item before the next one starts.
                  items[itemIndex] = items[itemIndex] + text.substring(start, pos) + escaped;
                  ++itemIndex;
               } else {
                  items[itemIndex] = items[itemIndex] + text.substring(start, pos) + escaped;
               }

               // Moves to the run's last separator, so the next item's text starts just after it.
               pos += run - 1;
               start = pos + 1;
            }
         }

         ++pos;
      }
   }

   /**
    * Only HistoryField components, built from type 10 records with two or more params, are
    * started; every other control is left alone.
    */
   public void startEditors() {
      DialogBuilder.DialogItem item;
      for(item = this.firstControl; item != null; item = item.next) {
         if (item.component instanceof HistoryField) {
            ((HistoryField)item.component).start();
         }
      }

   }

   /**
    * Stops the same HistoryField components that startEditors starts.
    */
   public void stopEditors() {
      DialogBuilder.DialogItem item;
      for(item = this.firstControl; item != null; item = item.next) {
         if (item.component instanceof HistoryField) {
            ((HistoryField)item.component).stop();
         }
      }

   }

   // One control of the dialog template, linked in template order.
   class DialogItem implements Tagged {
      /**
       * Template control type, the same code that chose the component in buildDialog.
       */
      public short type;
      /**
       * Template style bits; getSelectedIndex reads bit 2 as the start of a new radio group.
       */
      public int flags;
      /**
       * Template control id, matched exactly by findControl and through matchID by getComponent.
       */
      public int column;
      public int parentId;
      public JComponent component;
      /**
       * Inner panel for group boxes, frames and tabs; children are added to it instead of to the
       * component.
       */
      public JPanel panel;
      public DialogBuilder.DialogItem next;
      /**
       * Set by applyGroupParams and used as the default margins of this item's children.
       */
      public int padX;
      public int padY;
      /**
       * Extent and growth of the children, filled by the first layout pass.
       */
      public int maxRight;
      public int maxBottom;
      public boolean growsX;
      public boolean growsY;
      // set for items that never take the initial focus themselves
      public boolean isFixed;
   }
}
