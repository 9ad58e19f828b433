package com.quavivan.drawing;

import com.quavivan.nio.ByteBuffer;
import com.quavivan.nio.GrowableBuffer;
import com.quavivan.paint.Rect;
import com.quavivan.util.Array;
import com.quavivan.util.Obj;

public class RecordWriter extends Obj implements DrawingWriter, Drawable {
  private ShapeSerializer serializer;
  private Object owner;
  private ByteBuffer buffer = GrowableBuffer.allocate(4096);
  // per nesting depth: where the open record's length field is and where its data starts
  private int[] lengthFieldPositions = new int[64];
  private int[] dataStarts = new int[64];
  private int depth = 0;

  public RecordWriter(ShapeSerializer serializer) {
    this.serializer = serializer;
  }

  public ByteBuffer writeSheet(DrawingGroup group) throws Exception {
    this.buffer.setLimit(0).setPosition(0);
    if (!group.isEmpty()) {
      group.prepare();
      this.beginRecord((short)-4096);
      this.openRecord((short)-4090, 0, 0);
      this.buffer.putInt(group.maxShapeId);
      this.buffer.putInt(group.clusterDrawings.length + 1);
      this.buffer.putInt(this.sumObjectSizes(group));
      this.buffer.putInt(this.countVisibleObjects(group));

      int i;
      for(i = 0; i < group.clusterDrawings.length; ++i) {
        this.buffer.putInt(group.clusterDrawings[i] == null ? 0 : group.clusterDrawings[i].drawingId);
        this.buffer.putInt(group.clusterShapeCounts[i]);
      }

      this.closeRecord();
      if (group.colorCount > 0) {
        this.openRecord((short)-3814, 0, group.colorCount);

        for(i = 0; i < group.colorCount; ++i) {
          this.buffer.putInt(group.colors[i]);
        }

        this.closeRecord();
      }

      if (group.pictures.hasEntries()) {
        PictureList pictures = group.pictures;
        int count = pictures.getSize();
        this.writeHeader((short)-4095, 15, count);

        for(int index = 0; index < count; ++index) {
          PictureEntry entry = pictures.getEntry(index);
          String name = entry.getName();
          int type = entry.getPictureType();
          this.openRecord((short)-4089, 2, type);
          this.buffer.put((byte)type);
          this.buffer.put((byte)0);
          this.buffer.put(entry.getUid().bytes);
          this.buffer.putShort((short)255);
          int sizePosition = this.buffer.position();
          this.buffer.putInt(0);
          this.buffer.putInt(entry.refCount);
          this.buffer.putInt(0);
          this.buffer.put((byte)entry.usage);
          this.buffer.put((byte)(name == null ? 0 : name.length() * 2 + 2));
          this.buffer.put((byte)0);
          this.buffer.put((byte)0);
          if (name != null) {
            String entryName = entry.getName();

            for(int c = 0; c < entryName.length(); ++c) {
              this.buffer.putChar(entryName.charAt(c));
            }

            this.buffer.putChar('\u0000');
          }

          if (entry.hasData()) {
            short recordType = entry.getRecordType(type);
            short instance = entry.getRecordInstance(type);
            int dataStart = this.buffer.position();
            this.openRecord(recordType, 0, instance);
            entry.writeData(type, this.buffer);
            this.closeRecord();
            // back-fill the size of the embedded picture record
            this.buffer.putIntAt(sizePosition, this.buffer.position() - dataStart);
          }

          this.closeRecord();
        }

        this.endRecord();
      }

      this.endRecord();
      this.buffer.setPosition(0);
      return this.buffer;
    } else {
      return this.buffer;
    }
  }

  private int sumObjectSizes(DrawingGroup group) throws Exception {
    int total = 0;

    for(int i = 0; i < group.drawings.length; ++i) {
      total += this.objectRecordSize(group.drawings[i]);
    }

    return total;
  }

  private int countVisibleObjects(DrawingGroup group) throws Exception {
    int count = 0;

    for(int i = 0; i < group.drawings.length; ++i) {
      if (!group.drawings[i].isEmpty()) {
        ++count;
      }
    }

    return count;
  }

  public ByteBuffer writeObject(SheetDrawing drawing, Object owner) throws Exception {
    this.buffer.setLimit(0).setPosition(0);
    if (!drawing.isEmpty()) {
      this.owner = owner;

      try {
        this.beginRecord((short)-4094);
        this.openRecord((short)-4088, 0, drawing.drawingId);
        this.buffer.putInt(this.objectRecordSize(drawing));
        this.buffer.putInt(drawing.lastShapeId);
        this.closeRecord();
        if (drawing.hasRegroupItems()) {
          Array items = drawing.getRegroupItems();
          int count = items.getSize();
          this.openRecord((short)-3816, 0, count);

          for(int i = 0; i < count; ++i) {
            RegroupInfo item = (RegroupInfo)items.get(i);
            this.buffer.putShort(item.groupId);
            this.buffer.putShort(item.parentId);
          }

          this.closeRecord();
        }

        this.writeShape(drawing.getRootShape());
        this.endRecord();
      } finally {
        this.owner = null;
      }

      this.buffer.setPosition(0);
    }

    return this.buffer;
  }

  private int objectRecordSize(SheetDrawing drawing) throws Exception {
    return drawing.isEmpty() ? 0 : drawing.getShapeCount() + 1;
  }

  private void writeShape(DrawObject shape) throws Exception {
    if (!shape.isDeleted()) {
      shape.updateProperties();
      boolean isGroup = shape.isGroupShape();
      if (isGroup) {
        this.beginRecord((short)-4093);
      }

      this.beginRecord((short)-4092);
      if (isGroup) {
        this.openRecord((short)-4087, 1, 0);
        Rect bounds = ((ShapeStyle)shape).getChildBounds();
        this.buffer.putInt(bounds.left);
        this.buffer.putInt(bounds.top);
        this.buffer.putInt(bounds.right);
        this.buffer.putInt(bounds.bottom);
        this.closeRecord();
      }

      this.openRecord((short)-4086, 2, this.getRecordType(shape));
      this.buffer.putInt(shape.serial);
      int flags = 0;
      if (isGroup) {
        flags |= 1;
        if (shape.isPatriarch()) {
          flags |= 4;
        }
      }

      if (!shape.isPatriarch() && !shape.hasClientAnchor()) {
        flags |= 2;
      }

      if (shape.flippedH) {
        flags |= 64;
      }

      if (shape.flippedV) {
        flags |= 128;
      }

      if (shape.hasAttributes()) {
        flags |= 512;
      }

      if (!isGroup) {
        flags |= 2048;
      }

      this.buffer.putInt(flags);
      this.closeRecord();
      int propertyCount = shape.getPropertyCount();
      if (propertyCount > 0) {
        this.openRecord((short)-4085, 3, propertyCount);
        int recordLength = shape.getPropertyDataSize() + 8;
        shape.writeProperties(this.buffer);
        this.closeRecord();
      }

      if (!shape.isPatriarch()) {
        if (shape.hasClientAnchor()) {
          this.writeShapeName(shape);
        } else {
          this.writeShapeBounds(shape);
        }

        this.writeShapeExtra(shape);
        this.writeShapeProperties(shape);
      }

      this.endRecord();
      if (isGroup) {
        ShapeStyle groupShape = (ShapeStyle)shape;

        for(int i = 0; i < groupShape.getChildCount(); ++i) {
          this.writeShape(groupShape.getChild(i));
        }

        this.endRecord();
      }

    }
  }

  public ByteBuffer writeShapeGroup(ShapeProperties element, Object owner) throws Exception {
    this.owner = owner;

    try {
      this.buffer.setLimit(0).setPosition(0);
      int propertyCount = element.getPropertyCount();
      if (propertyCount > 0) {
        this.openRecord((short)-4085, 3, propertyCount);
        element.writeProperties(this.buffer);
        this.closeRecord();
      }

      this.buffer.setPosition(0);
    } finally {
      this.owner = null;
    }

    return this.buffer;
  }

  private void writeHeader(short type, int version, int instance) throws Exception {
    this.openRecord(type, version, instance);
  }

  // opens a container record
  private void beginRecord(short type) throws Exception {
    this.writeHeader(type, 15, 0);
  }

  private void endRecord() throws Exception {
    this.closeRecord();
  }

  private void writeShapeBounds(DrawObject shape) throws Exception {
    this.openRecord((short)-4081, 0, 0);
    Rect margins = shape.getMargins();
    this.buffer.putInt(margins.left);
    this.buffer.putInt(margins.top);
    this.buffer.putInt(margins.right);
    this.buffer.putInt(margins.bottom);
    this.closeRecord();
  }

  private void writeShapeName(DrawObject shape) throws Exception {
    this.openRecord((short)-4080, 0, 0);
    this.serializer.writeObject(this.buffer, this.owner, shape.peekAttributes(), shape.container.factory);
    this.closeRecord();
  }

  private void writeShapeExtra(DrawObject shape) throws Exception {
    if (shape.clientData != null) {
      this.openRecord((short)-4079, 0, 0);
      this.serializer.writeShape(this.buffer, this.owner, shape);
      this.closeRecord();
    }

  }

  private void writeShapeProperties(DrawObject shape) throws Exception {
    if (shape.hasText2()) {
      this.openRecord((short)-4083, 0, 0);
      this.serializer.writeShapeData(this.buffer, this.owner, shape);
      this.closeRecord();
    }

  }

  // writes the record header and reserves the length field, which closeRecord fills in
  private void openRecord(short type, int version, int instance) throws Exception {
    this.buffer.putShort((short)(instance << 4 | version & 15));
    this.buffer.putShort(type);
    this.lengthFieldPositions[this.depth] = this.buffer.position();
    this.dataStarts[this.depth] = 4 + this.lengthFieldPositions[this.depth];
    ++this.depth;
    this.buffer.skip(4);
  }

  private void closeRecord() throws Exception {
    int end = this.buffer.position();
    --this.depth;
    this.buffer.putIntAt(this.lengthFieldPositions[this.depth], end - this.dataStarts[this.depth]);
  }

  private int getRecordType(DrawObject shape) throws Exception {
    switch(shape.shapeType) {
      case 1:
        switch(shape.autoShape) {
          case 0:
            return 1;
          case 1:
            return 3;
          case 2:
            return 20;
          case 3:
            return 202;
          case 4:
            return 0;
          default:
            break;
        }
        break;
      case 2:
        return 201;
      case 3:
        return 75;
      case 4:
        return 0;
    }

    throw new Exception();
  }
}
