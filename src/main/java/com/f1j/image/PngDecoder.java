/*
 * Decodes a PNG byte stream into a PixelImage. decode checks the signature, requires the first
 * chunk to be IHDR and builds the image from that header. It then hands each further chunk to
 * processChunk until IEND or a zero-length chunk. Image data, possibly split over consecutive IDAT
 * chunks, is inflated in readImageData. It is then read row by row, unfiltered in one of two
 * alternating row buffers and unpacked by storeRow into the image's indices or pixels. The methods
 * share the stream, the current chunk payload in chunkData and the header fields, so each relies
 * on the earlier ones having run.
 */
package com.f1j.image;

import com.quavivan.util.ByteWriter;

import java.util.zip.Inflater;

public class PngDecoder extends ImageDecoder {

    /**
     * Image under construction, set from readHeader and cleared when decode finishes; readPalette
     * and storeRow write into it.
     */
    PixelImage image;

    /**
     * Length and four-byte type of the chunk last read by readChunk; the type is compared as a
     * big-endian int.
     */
    int chunkLength;
    int chunkType;

    ByteWriter stream;
    /**
     * Payload of the current chunk, filled by readChunk. After the image data is inflated, it is
     * replaced by a writer over the inflated bytes, which the row readers consume.
     */
    ByteWriter chunkData = new ByteWriter(256, 256);

    static final byte[] signature = {
        (byte)137,
        80,
        78,
        71,
        13,
        10,
        26,
        10
    };

    boolean reading;

    int height;
    int width;
    int bitDepth;
    int colorType;
    int compressionMethod;
    int filterMethod;
    int interlaceMethod;

    /**
     * Current row and prior row for unfiltering. rowIndex selects the current one and is toggled
     * after each row, so the other buffer holds the row above.
     */
    byte[][] rowBuffers = new byte[2][];
    int rowIndex;
    int rowBytes;
    int passIndex;

    /**
     * These flags catch repeated or missing chunks: a second IHDR, PLTE or IDAT sequence throws,
     * and decode returns null when no image data was read.
     */
    boolean gotImageData;
    boolean gotPalette;
    boolean gotHeader;
    boolean gotTrailer;

    /**
     * Example: the third pass starts at row 4, column 0, and takes every eighth row and every
     * fourth column.
     */
    static final int[] adam7Table = {
        // per pass:
        // row increment
        // col increment
        // starting row
        // starting col

        8, 8, 0, 0,
        8, 8, 0, 4,
        8, 4, 4, 0,
        4, 4, 0, 2,
        4, 2, 2, 0,
        2, 2, 0, 1,
        2, 1, 1, 0
    };

    /**
     * Entry count of the PLTE chunk; red, green and blue are the 256-entry tables handed to a
     * palette image in readHeader.
     */
    int paletteSize;
    byte[] red = new byte[256];
    byte[] green = new byte[256];
    byte[] blue = new byte[256];

    /**
     * Chunk lengths, types and header fields are big-endian, hence the byte order switch. The
     * flags are reset first because they carry over between calls on one decoder. Any exception
     * yields null, and the finally drops the image, the row buffers and the stream in every case.
     */
    public PixelImage decode(byte[] buf, int offset) {
        stream = new ByteWriter(buf, 0);
        stream.useBigEndian();
        stream.setPosition(offset);
        PixelImage pixelImage = null;
        try {
            reading = false;
            gotImageData = false;
            gotHeader = false;
            gotTrailer = false;
            gotPalette = false;
            paletteSize = 0;
            checkSignature();
            readChunk();
            if (chunkType != 0x49484452) { // IHDR
                throw new Exception();
            }
            pixelImage = image = readHeader();
            // readChunk returns false at a zero-length chunk without reading its type, so the loop
            // ends either at such a chunk or once processChunk has seen IEND.
            while (readChunk() && !gotTrailer) {
                processChunk();
            }
        } catch (Exception e) {
            pixelImage = null;
        } finally {
            image = null;
            releaseRows();
            stream = null;
        }
        // A stream without image data gives no image, even after a valid header.
        if (!gotImageData) {
            pixelImage = null;
        }
        return pixelImage;
    }

    void releaseRows() {
        rowBuffers[1] = null;
        rowBuffers[0] = null;
    }

    /**
     * Compares the eight fixed signature bytes in order and throws at the first mismatch.
     */
    void checkSignature() throws Exception {
        for (int i = 0; i < signature.length; i++) {
            if (signature[i] != (byte)stream.readInt(1)) {
                throw new Exception();
            }
        }
    }

    /**
     * Dispatches on the chunk type; each case constant is the four type characters read as one
     * big-endian int, named in the comment above it.
     */
    void processChunk() throws Exception {
        switch (chunkType) {
            // IDAT
            case 1229209940:
                readImageData();
                break;

            // sBIT
            case 1933723988: {
                readSignificantBits();
                break;
            }

            // gAMA
            case 1732332865: {
                readGamma();
                break;
            }

            // tEXt
            case 1950701684: {
                readText();
                break;
            }

            // PLTE
            case 1347179589: {
                readPalette();
                break;
            }

            // tIME
            case 1950960965: {
                readTime();
                break;
            }

            // zEXt
            case 2051364980: {
                readCompressedText();
                break;
            }

            // cHRM
            case 1665684045: {
                readChromaticity();
                break;
            }

            // hIST
            case 1749635924: {
                readHistogram();
                break;
            }

            // tRNS
            case 1951551059: {
                readTransparency();
                break;
            }

            // pHYs
            case 1883789683: {
                readPhysical();
                break;
            }

            // IHDR may only appear first
            case 1229472850: {
                throw new Exception();
            }

            // IEND
            case 1229278788: {
                gotTrailer = true;
                break;
            }

            // bKGD
            case 1649100612: {
                readBackground();
                break;
            }

            default: {
                // unknown chunks are only tolerated when marked ancillary
                if ((0x20000000 & chunkType) == 0) {
                    throw new Exception();
                }
                break;
            }
        }
    }

    /**
     * Parses the 13-byte IHDR payload: four-byte width and height, then single bytes for bit
     * depth, color type, compression, filter and interlace. The width times height product is
     * checked in long so the pixel count fits an int; 65536 by 65536, for example, is rejected.
     */
    PixelImage readHeader() throws Exception {
        PixelImage pixelImage = null;
        if (gotHeader) {
            throw new Exception();
        }
        gotHeader = true;
        if (chunkData.remaining() != 13) {
            throw new Exception();
        } else {
            width = chunkData.readInt(4);
            height = chunkData.readInt(4);
            bitDepth = chunkData.readInt(1);
            colorType = chunkData.readInt(1);
            compressionMethod = chunkData.readInt(1);
            filterMethod = chunkData.readInt(1);
            interlaceMethod = chunkData.readInt(1);
        } // end else

        if (width <= 0 ||
            height <= 0 ||
            (long)width * height > Integer.MAX_VALUE ||
            compressionMethod != 0 ||
            filterMethod != 0 ||
            interlaceMethod != 0 && interlaceMethod != 1 ||
            bitDepth != 1 &&
            bitDepth != 2 &&
            bitDepth != 4 &&
            bitDepth != 8 &&
            bitDepth != 16) {
            throw new Exception();
        } else {
            // Color type 0 allows every accepted depth, 3 all but 16, and 2, 4 and 6 only 8 or 16;
            // any other type throws.
            switch (colorType) {
                case 0: {
                    break;
                }

                case 2:
                case 4:
                case 6: {
                    if (bitDepth != 8 && bitDepth != 16) {
                        throw new Exception();
                    }
                    break;
                }

                case 3: {
                    if (bitDepth == 16) {
                        throw new Exception();
                    }
                    break;
                }

                default: {
                    throw new Exception();
                }

            }
            // Gray types 0 and 4 become an indexed image with depth capped at 8, since storeRow
            // keeps only the high byte of 16-bit samples. Types 2 and 6 become a direct-color
            // image. In both cases the boolean is true for the types that carry alpha. Type 3 uses
            // the palette arrays.
            switch (colorType) {
                case 0:
                case 4: {
                    pixelImage = new PixelImage(width, height, bitDepth > 8 ? 8 : bitDepth, colorType == 4);
                    break;
                }

                case 2:
                case 6: {
                    pixelImage = new PixelImage(width, height, colorType == 6);
                    break;
                }

                case 3: {
                    pixelImage = new PixelImage(width, height, bitDepth, red, green, blue, null);
                    break;
                }

                default: {
                    break;
                }
            }
        } // end else

        return pixelImage;
    }

    void readBackground() throws Exception {
        
    }

    void readGamma() throws Exception {
        
    }

    void readChromaticity() throws Exception {
        
    }

    /**
     * PLTE is refused for gray types, when repeated, or when its length is not a whole number of
     * entries or exceeds 256 of them. For truecolor types it is accepted but not stored. A 48-byte
     * chunk gives 16 entries copied into the image's tables, and resize then receives 16.
     */
    void readPalette() throws Exception {
        if (gotPalette) {
            throw new Exception();
        }
        gotPalette = true;
        if (colorType == 0 || colorType == 4 || chunkLength % 3 != 0 || chunkLength > 768) {
            throw new Exception();
        } else {
            paletteSize = chunkLength / 3;
            if (colorType != 2 && colorType != 6) {
                for (int i = 0; i < paletteSize; i++) {
                    image.redTable[i] = (byte)chunkData.readInt(1);
                    image.greenTable[i] = (byte)chunkData.readInt(1);
                    image.blueTable[i] = (byte)chunkData.readInt(1);
                }
                image.resize(paletteSize);
            }
        }
    }

    void readHistogram() throws Exception {
        
    }

    void readPhysical() throws Exception {
        
    }

    void readSignificantBits() throws Exception {
        
    }

    void readText() throws Exception {
        
    }

    void readTime() throws Exception {
        
    }

    void readTransparency() throws Exception {
        
    }

    void readCompressedText() throws Exception {
        
    }

    /**
     * Only one IDAT sequence is accepted, and a palette image needs PLTE first. rowSize is the row
     * length without the filter byte: width 10 at one bit per gray sample gives (10 + 7) / 8 = 2
     * bytes, and RGB at depth 8 gives 30.
     */
    void readImageData() throws Exception {

        if (gotImageData) {
            throw new Exception();
        }

        gotImageData = true;

        if (colorType == 3 && !gotPalette) {
            throw new Exception();
        }

        long rowSize;
        switch (colorType) {
            case 0:
            case 3: {
                rowSize = ((long)width * bitDepth + 8 - 1) / 8;
                break;
            }

            case 2: {
                rowSize = (long)width * 3 * bitDepth / 8;
                break;
            }

            case 4: {
                rowSize = 2L * width * bitDepth / 8;
                break;
            }

            case 6: {
                rowSize = (long)width * 4 * bitDepth / 8;
                break;
            }

            default: {
                throw new Exception();
            }

        }
        // Every row adds a filter byte, so the whole inflated stream must fit an int.
        if ((rowSize + 1) * height > Integer.MAX_VALUE) {
            throw new Exception();
        }
        rowBytes = (int)rowSize;
        // Both buffers take the full row length; interlaced passes use only their first
        // passRowBytes.
        rowBuffers[0] = new byte[rowBytes];
        rowBuffers[1] = new byte[rowBytes];

        Inflater decompressor = new Inflater();
        decompressor.setInput(chunkData.getData(), chunkData.getPosition(), chunkData.remaining());

        // one filter byte plus the row data for every row
        int growSize = (rowBytes + 1) * height;
        // The buffer starts at the expected size or at one byte more than the compressed data,
        // whichever is smaller. It then grows by at most growSize each time it fills: with
        // growSize 100000 and 2000 compressed bytes it goes 2001, 4002, 8004 and so on.
        byte[] buf = new byte[Math.min(growSize, chunkData.remaining() + 1)];
        int total = 0;

        boolean finished = false;

        do {
            total += decompressor.inflate(buf, total, buf.length - total);
            // A stream asking for a preset dictionary throws, since none is supplied.
            if (decompressor.needsDictionary()) {
                throw new Exception();
            }
            if (decompressor.finished()) {
                finished = true;
            } else {
                finished = false;

                if (total == buf.length) {
                    if (buf.length > Integer.MAX_VALUE - growSize) {
                        throw new Exception();
                    }
                    byte[] buf_tmp = new byte[buf.length + Math.min(growSize, buf.length)];
                    System.arraycopy(buf, 0, buf_tmp, 0, total);
                    buf = buf_tmp;
                }
                if (decompressor.needsInput()) {
                    // compressed data may continue in the following IDAT chunk
                    if (!readChunk() || chunkType != 1229209940 || gotTrailer) {
                        throw new Exception();
                    }

                    decompressor.setInput(chunkData.getData(), chunkData.getPosition(), chunkData.remaining());
                }
            }
        } while (!finished);
        chunkData = new ByteWriter(buf, 16);

        try {
            // Interlaced data holds seven passes in table order, each stored like a small image of
            // its own.
            if (interlaceMethod != 0) {
                for (passIndex = 0; passIndex < 7; ++passIndex) {
                    readPass();
                }

            } else {
                readNonInterlaced();
            }
        } finally {
            reading = false;
        }
    }

    /**
     * Predicts from the left, upper and upper-left bytes, taken unsigned: p = a + b - c, and the
     * input closest to p wins, with ties going to left, then up. For a = 10, b = 20, c = 15, p is
     * 15 and the distances are 5, 5 and 0, so c is returned.
     */
    final int paeth(byte left, byte up, byte upLeft) {
        int a = left & 255;
        int b = up & 255;
        int c = upLeft & 255;
        int p = a + b - c;
        int pa = p <= a ? a - p : p - a;
        int pb = p <= b ? b - p : p - b;
        int pc = p <= c ? c - p : p - c;
        return pa <= pb && pa <= pc ? a : pb <= pc ? b : c;
    }

    /**
     * Reverses the filter in place in the current buffer, using the other buffer as the row above.
     * bytesPerPixel is the distance to the matching byte of the previous pixel. It is 1 for depths
     * under 8, and RGBA at depth 16 gives 8. Byte additions wrap modulo 256.
     */
    void unfilterRow(int filterType) throws Exception {
        int bytesPerPixel = 0;
        byte[] rowBuf = rowBuffers[rowIndex];
        byte[] priorRowBuf = rowBuffers[rowIndex ^ 1];
        switch (colorType) {
            case 0:
            case 3: {
                bytesPerPixel = bitDepth == 16 ? 2 : 1;
                break;
            }

            case 2: {
                bytesPerPixel = 3 * bitDepth / 8;
                break;
            }

            case 4: {
                bytesPerPixel = 2 * bitDepth / 8;
                break;
            }

            case 6: {
                bytesPerPixel = 4 * bitDepth / 8;
                break;
            }

            default: {
                throw new Exception();
            }
        }

        switch (filterType) {
            case 0: {
                break;
            }

            case 1: {
                for (int i = bytesPerPixel; i < rowBytes; i++) {
                    rowBuf[i] += rowBuf[i - bytesPerPixel];
                }
                break;
            }

            case 2: {
                for (int i = 0; i < rowBytes; i++) {
                    rowBuf[i] += priorRowBuf[i];
                }
                break;
            }

            case 3: {
                for (int i = 0; i < rowBytes; i++) {
                    // Average uses the unsigned sum, at most 510, halved with floor before it is
                    // added.
                    int up = priorRowBuf[i] & 255;
                    int left = i >= bytesPerPixel ? rowBuf[i - bytesPerPixel] & 255 : 0;
                    rowBuf[i] += (left + up) / 2;
                }
                break;
            }

            case 4: {
                for (int i = 0; i < rowBytes; i++) {
                    byte up = priorRowBuf[i];
                    byte left = 0;
                    byte upLeft = 0;
                    if (i >= bytesPerPixel) {
                        left = rowBuf[i - bytesPerPixel];
                        upLeft = priorRowBuf[i - bytesPerPixel];
                    }
                    int current = rowBuf[i] & 255;
                    int predictor = paeth(left, up, upLeft);
                    rowBuf[i] = (byte)(current + predictor);
                }
                break;
            }

            default: {
                throw new Exception();
            }
        }
    }

    /**
     * Zeroes both buffers so the first row of the image or of a pass sees an all-zero row above,
     * and makes buffer 0 current.
     */
    void clearRows() {
        rowIndex = 0;
        for (int i = 0; i < rowBytes; ++i) {
            rowBuffers[0][i] = rowBuffers[1][i] = 0;
        }

    }

    /**
     * Each row is a filter byte followed by rowBytes of data. After storing, the buffers swap so
     * this row becomes the prior one.
     */
    void readNonInterlaced() throws Exception {
        clearRows();
        for (int row = 0; row < height; ++row) {
            if (chunkData.remaining() < rowBytes + 1) {
                throw new Exception();
            }
            int filterType = chunkData.readInt(1);
            chunkData.readBytes(rowBuffers[rowIndex], rowBytes);
            unfilterRow(filterType);
            storeRow(row, rowBytes, 0, 1);
            rowIndex ^= 1;
        }
    }

    /**
     * Reads one interlace pass. A pass whose first row or column lies outside the image has no
     * data and is skipped, so a 1 by 1 image uses only the first pass.
     */
    void readPass() throws Exception {
        int i = passIndex * 4;
        int rowStep = adam7Table[i++];
        int colStep = adam7Table[i++];
        int startRow = adam7Table[i++];
        int startCol = adam7Table[i];
        if (startRow < height && startCol < width) {
            clearRows();
            // passWidth counts the columns from startCol in steps of colStep, rounded up: width
            // 10, start 4 and step 8 give (6 + 7) / 8 = 1, column 4 only.
            int passWidth = ( (width - startCol) + colStep - 1) / colStep;
            int passRowBytes;
            switch (colorType) {
                case 0:
                case 3: {
                    passRowBytes = (int)(((long)passWidth * bitDepth + 8 - 1) / 8);
                    break;
                }

                case 2: {
                    passRowBytes = (int)((long)passWidth * 3 * bitDepth / 8);
                    break;
                }

                case 4: {
                    passRowBytes = (int)((long)passWidth * 2 * bitDepth / 8);
                    break;
                }

                case 6: {
                    passRowBytes = (int)((long)passWidth * 4 * bitDepth / 8);
                    break;
                }

                default: {
                    throw new Exception();
                }
            }
            for (int row = startRow; row < height; row += rowStep) {
                int filterType = chunkData.readInt(1);
                chunkData.readBytes(rowBuffers[rowIndex], passRowBytes);
                unfilterRow(filterType);
                storeRow(row, passRowBytes, startCol, colStep);
                rowIndex ^= 1;
            }
        }
    }

    /**
     * Writes count bytes of the unfiltered row into the image, starting at column startCol and
     * stepping colStep columns per pixel; end marks the end of the row.
     */
    void storeRow(int row, int count, int startCol, int colStep) throws Exception {
        int pos = row * width + startCol;
        int end = row * width + width;
        byte[] rowBuf = rowBuffers[rowIndex];
        switch (colorType) {
            case 0:
            case 3: {
                switch (bitDepth) {
                    case 1:
                    case 2:
                    case 4: {
                        // Sub-byte samples are unpacked from the high bits down, and pos < end
                        // drops the padding bits at the end of the row. At depth 2 the byte 0xE4
                        // gives 3, 2, 1, 0.
                        int mask = (1 << bitDepth) - 1;
                        for (int i = 0; i < count; ++i) {
                            int shift = 8;
                            while ( (shift -= bitDepth) >= 0 && pos < end) {
                                image.indices[pos] = (byte)(rowBuf[i] >>> shift & mask);
                                pos += colStep;
                            }
                        }

                        break;
                    }

                    case 8: {
                        if (colStep == 1) {
                            System.arraycopy(rowBuf, 0, image.indices, pos, count);
                        } else {
                            int idx = 0;
                            while (idx < count) {
                                image.indices[pos] = rowBuf[idx++];
                                pos += colStep;
                            }
                        }
                        break;
                    }

                    case 16: {
                        // keep the high byte of each sample
                        int idx = 0;
                        while (idx < count) {
                            image.indices[pos] = rowBuf[idx++];
                            ++idx;
                            pos += colStep;
                        }

                        break;
                    }

                    default: {
                        throw new Exception();
                    }
                }

                break;
            }

            case 2: {
                if (bitDepth == 8) {
                    int idx = 0;
                    while (idx < count) {
                        // Packs red, green and blue into 0xRRGGBB.
                        image.pixels[pos] = (rowBuf[idx++] & 255) << 16 | (rowBuf[idx++] & 255) << 8 | rowBuf[idx++] & 255;
                        pos += colStep;
                    }
                } else {
                    int idx = 0;
                    while (idx < count) {
                        int value = 0;
                        int shift = 24;
                        // For 16-bit samples only the high byte of each is kept, placed at shifts
                        // 16, 8 and 0, while the low byte is skipped.
                        do {
                            shift -= 8;
                            if (shift < 0) {
                                break;
                            }
                            value |= (rowBuf[idx++] & 255) << shift;
                            ++idx;
                        } while (true);
                        image.pixels[pos] = value;
                        pos += colStep;
                    }
                }
                break;
            }

            case 4: {
                if (bitDepth == 8) {
                    int idx = 0;
                    while (idx < count) {
                        // Gray goes to the low byte and alpha to bits 16 to 23.
                        image.pixels[pos] = rowBuf[idx++] & 255 | (rowBuf[idx++] & 255) << 16;
                        pos += colStep;
                    }
                } else {
                    int idx = 0;
                    while (idx < count) {
                        image.pixels[pos] = rowBuf[idx++] & 255;
                        // At depth 16, idx steps past the low gray byte, reads the alpha high byte
                        // and then skips its low byte, landing on the next pixel four bytes on.
                        int[] pixels = image.pixels;
                        ++idx;
                        pixels[pos] |= (rowBuf[idx] & 255) << 16;
                        idx += 2;
                        pos += colStep;
                    }
                }
                break;
            }

            case 6: {
                if (bitDepth == 8) {
                    int idx = 0;
                    while (idx < count) {
                        // Packs the pixel as 0xAARRGGBB.
                        image.pixels[pos] = (rowBuf[idx++] & 255) << 16 | (rowBuf[idx++] & 255) << 8 | (rowBuf[idx++] & 255) | (rowBuf[idx++] & 255) << 24;
                        pos += colStep;
                    }
                } else {
                    int idx = 0;
                    while (idx < count) {
                        int value = 0;
                        int shift = 24;
                        do {
                            shift -= 8;
                            if (shift < 0) {
                                break;
                            }
                            value |= (rowBuf[idx++] & 255) << shift;
                            ++idx;
                        } while (true);
                        value |= (rowBuf[idx++] & 255) << 24;
                        ++idx;
                        image.pixels[pos] = value;
                        pos += colStep;
                    }
                }
                break;
            }

            default: {
                throw new Exception();
            }
        }
    }

    /**
     * Reads one chunk's header and payload. A length of zero or less returns false before the type
     * is read; otherwise the type, the data and the four-byte CRC must all be present. The
     * checksum call reaches back over the type and data just read, which is what the stored CRC
     * covers.
     */
    boolean readChunk() throws Exception {

        if (stream.remaining() < 4) {
            throw new Exception();
        }
        chunkLength = stream.readInt(4);
        if (chunkLength <= 0) {
            return false;
        }
        if (stream.remaining() < chunkLength + 8) {
            throw new Exception();
        }
        chunkType = stream.readInt(4);
        stream.copyTo(chunkData, chunkLength);
        int crc = (int)stream.checksum( -chunkLength - 4);
        if (crc != stream.readInt(4)) {
            throw new Exception();
        }
        return true;
    }

    
}
