/*
 * Decodes the first image of a GIF byte stream into an indexed PixelImage. decode runs three steps
 * in order. readHeader checks the signature, reads the screen descriptor and any global palette.
 * readBlocks walks extension blocks up to the image separator. readImage picks the local or global
 * palette and runs the LZW decoder. decodeLzw pulls variable-width codes through readCode and
 * readBlock, writes indices into the pixels scratch array, and deinterlace copies them into the
 * image. Every step advances the shared stream cursor and decoder fields, so the order matters,
 * and a failure before the image is built makes decode return null.
 */
package com.f1j.image;

import com.quavivan.util.ByteWriter;

public final class GifDecoder extends ImageDecoder {

    /**
     * Entry count of the global palette read by readHeader, a power of two from 2 to 256; red,
     * green and blue hold one byte per entry.
     */
    int colorCount;
    byte[] red;
    byte[] green;
    byte[] blue;
    /**
     * Set by readBlocks when it stops at an image separator; readImage throws unless it is set,
     * and clears it before decoding.
     */
    boolean frameReady;
    int width;
    int height;
    boolean interlaced;
    int pixelIndex;
    int frameFlags;
    int frameStep;
    int passIndex;
    /**
     * Cursor over the caller's buffer; every read advances it, so calls must follow the order of
     * the data.
     */
    ByteWriter stream;
    int topOffset;
    int leftOffset;
    int screenWidth;
    int screenHeight;
    /**
     * Taken from the latest graphic control block seen before the image, together with
     * transparentIndex, and copied onto the image in readImage.
     */
    boolean transparent;
    int transparentIndex;
    PixelImage image;

    public GifDecoder() {
        reset();
    }

    /**
     * The stream wraps the whole buffer and only moves its cursor to offset, so positions stay
     * relative to the buffer start. pixelImage is assigned only after readImage returns, so an
     * exception in the header, the block walk or the pixel data leaves the result null. release
     * then drops the palettes and the stream either way.
     */
    public PixelImage decode(byte[] buf, int offset) {
        stream = new ByteWriter(buf, 0);
        stream.setPosition(offset);
        PixelImage pixelImage = null;
        try {
            readHeader();
            readBlocks();

            pixelImage = readImage();
        } catch (Exception e) {
        }

        release();
        return pixelImage;
    }

    /**
     * Returns the decoder to its starting state; in this file only the constructor calls it.
     */
    void reset() {
        frameReady = false;
        colorCount = 0;
        blue = green = red = null;
        stream = null;
        leftOffset = topOffset = 0;
        screenWidth = screenHeight = 0;
        transparent = false;
        image = null;
    }

    /**
     * Only the fields are cleared, so a PixelImage already constructed with these arrays still
     * refers to them.
     */
    void release() {
        blue = green = red = null;
        stream = null;
    }

    /**
     * Consumes blocks one introducer byte at a time. Byte 33 starts an extension whose label byte
     * follows. 44 (',') stops with the cursor stepped back onto it, so readImageDescriptor can
     * read and check it again. 59 (';') stops with frameReady false, which makes readImage throw.
     * A stray 0 is skipped, and any other byte throws.
     */
    void readBlocks() throws Exception {
        do {
            if (stream.remaining() <= 0) {
                throw new Exception();
            }
            switch (stream.readInt(1)) {
                case 33: {
                    if (stream.remaining() < 1) {
                        throw new Exception();
                    }
                    switch (stream.readInt(1)) {
                        case 249: {
                            // Label 249 holds a block parsed by readGraphicControl; its size byte
                            // must be 4 and a zero terminator byte must follow, otherwise the
                            // stream is rejected.
                            int vals[] = readGraphicControl();
                            if (vals[0] != 4 || stream.readInt(1) != 0) {
                                throw new Exception();
                            }
                            transparent = vals[1] != 0;
                            transparentIndex = vals[5];
                            break;
                        }

                        case 255: {
                            // Label 255 needs a size byte of exactly 11 followed by those 11
                            // bytes, then a chain of sub-blocks; 12 counts the size byte plus that
                            // fixed part.
                            if (stream.remaining() < 12 || stream.readInt(1) != 11) {
                                throw new Exception();
                            }
                            stream.skip(11);
                            skipSubBlocks();
                            break;
                        }

                        // Label 254 consists only of sub-blocks, which are skipped.
                        case 254: {
                            skipSubBlocks();
                            break;
                        }

                        case 1: {
                            // Label 1 has a fixed 12-byte part behind its size byte, then
                            // sub-blocks; 13 is the size byte plus that part.
                            if (stream.remaining() < 13 || stream.readInt(1) != 12) {
                                throw new Exception();
                            }
                            stream.skip(12);
                            skipSubBlocks();
                            break;
                        }
                    }
                    break;
                }

                case 44: { // ','
                    stream.setPosition(stream.getPosition() - 1);
                    frameReady = true;
                    return;
                }

                case 59: { // ';'
                    frameReady = false;
                    return;
                }

                case 0: {
                    break;
                }

                default: {
                    throw new Exception();
                }
            }
        } while (true);

    }

    /**
     * Skips a chain of length-prefixed sub-blocks that ends with a zero length. Each check asks
     * for size + 1 bytes so that the next length byte is also present. For bytes 3, a, b, c, 0 it
     * skips three bytes, reads 0 and stops.
     */
    void skipSubBlocks() throws Exception {
        if (stream.remaining() < 1) {
            throw new Exception();
        }
        int size = stream.readInt(1);
        while (size > 0) {
            if (stream.remaining() < size + 1) {
                throw new Exception();
            }
            stream.skip(size);
            size = stream.readInt(1);
        }
    }

    void readHeader() throws Exception {
        int version;
        // Checks the fixed six-byte signature, where the fifth byte may be either 55 or 57.
        // Short-circuit evaluation stops reading at the first mismatch, and version is assigned
        // inside the condition.
        if (stream.readInt(1) != 71 || stream.readInt(1) != 73 || stream.readInt(1) != 70 || stream.readInt(1) != 56 || !( (version = stream.readInt(1)) == 55 || version == 57) || stream.readInt(1) != 97) {
            throw new Exception();
        }
        int vals[] = readScreenDescriptor();
        screenWidth = vals[0];
        screenHeight = vals[1];
        // vals[5] is the top bit of the packed byte and marks a global palette. Since + binds
        // tighter than <<, the count is 1 << (vals[2] + 1): a size field of 7 gives 256 entries
        // and 768 bytes to read, and 0 gives 2.
        if (vals[5] != 0) {
            colorCount = 1 << vals[2] + 1;
            red = new byte[colorCount];
            green = new byte[colorCount];
            blue = new byte[colorCount];
            if (stream.remaining() < colorCount * 3) {
                throw new Exception();
            }
            for (int i = 0; i < colorCount; i++) {
                red[i] = (byte)stream.readInt(1);
                green[i] = (byte)stream.readInt(1);
                blue[i] = (byte)stream.readInt(1);
            }

        }
    }

    /**
     * Reads the image descriptor at the separator left by readBlocks and builds an image of width
     * by height indices. A local palette, sized the same way as the global one, takes precedence.
     * Without either palette the method throws.
     */
    PixelImage readImage() throws Exception {
        if (!frameReady) {
            throw new Exception();
        }
        frameReady = false;
        passIndex = 0;
        int vals[] = readImageDescriptor();
        topOffset = vals[1];
        leftOffset = vals[0];
        pixelIndex = frameFlags = 0;
        frameStep = 1;
        interlaced = vals[6] != 0;
        width = vals[2];
        height = vals[3];
        PixelImage pixelImage;
        if (vals[7] != 0) {
            int localCount = 1 << vals[4] + 1;
            byte[] lred = new byte[localCount];
            byte[] lgreen = new byte[localCount];
            byte[] lblue = new byte[localCount];
            if (stream.remaining() < localCount * 3) {
                throw new Exception();
            }
            for (int i = 0; i < localCount; i++) {
                lred[i] = (byte)stream.readInt(1);
                lgreen[i] = (byte)stream.readInt(1);
                lblue[i] = (byte)stream.readInt(1);
            }

            pixelImage = new PixelImage(width, height, 8, lred, lgreen, lblue, null);
        } else {
            if (red == null) {
                throw new Exception();
            }
            pixelImage = new PixelImage(width, height, 8, red, green, blue, null);
        }
        // image is set only while decodeLzw and deinterlace write into it; the finally clears it
        // even when decoding fails.
        try {
            image = pixelImage;
            image.hasTransparency = transparent;
            image.transparentColor = transparentIndex;
            decodeLzw();
        } finally {
            image = null;
        }
        // Reads the blocks after the pixel data. Errors here are swallowed so a damaged tail does
        // not lose the frame already decoded, and any later frame is left unread.
        try {
            readBlocks();
        } catch (Exception e) {
        }
        return pixelImage;
    }

    /**
     * Reads the five bytes after the label. These are the size byte, then a packed byte split into
     * bit 0 (the transparency flag), bit 1 and bits 2 to 4, then a two-byte field and the
     * transparent index. The terminator byte is left for the caller.
     */
    int[] readGraphicControl() throws Exception {
        if (stream.remaining() < 5) {
            throw new Exception();
        }
        int vals[] = new int[6];
        vals[0] = stream.readInt(1);
        int packed = stream.readInt(1);
        vals[1] = packed & 1;
        vals[2] = packed >> 1 & 1;
        vals[3] = packed >> 2 & 7;
        vals[4] = stream.readInt(2);
        vals[5] = stream.readInt(1);
        return vals;
    }

    /**
     * Ten bytes: the separator (checked again here), four two-byte fields for left, top, width and
     * height, and a packed byte. Its low three bits size the local palette, bit 6 marks
     * interlacing and bit 7 a local palette.
     */
    int[] readImageDescriptor() throws Exception {
        if (stream.remaining() < 10 || stream.readInt(1) != 44) {
            throw new Exception();
        }
        int vals[] = new int[8];
        for (int i = 0; i <= 3; i++) {
            vals[i] = stream.readInt(2);
        }

        int packed = stream.readInt(1);
        vals[4] = packed & 7;
        vals[5] = packed >> 5 & 1;
        vals[6] = packed >> 6 & 1;
        vals[7] = packed >> 7 & 1;
        return vals;
    }

    /**
     * Seven bytes: two-byte width and height, a packed byte whose low three bits size the global
     * palette and whose top bit marks it, then two single bytes kept in vals[6] and vals[7].
     */
    int[] readScreenDescriptor() throws Exception {
        if (stream.remaining() < 7) {
            throw new Exception();
        }
        int vals[] = new int[8];
        vals[0] = stream.readInt(2);
        vals[1] = stream.readInt(2);
        int packed = stream.readInt(1);
        vals[2] = packed & 7;
        vals[3] = packed >> 3 & 1;
        vals[4] = packed >> 4 & 7;
        vals[5] = packed >> 7 & 1;
        vals[6] = stream.readInt(1);
        vals[7] = stream.readInt(1);
        return vals;
    }

    /**
     * pixels holds rows in stream order. Interlaced rows arrive in four passes: every eighth row
     * from 0, every eighth from 4, every fourth from 2, then every second from 1. srcRow counts
     * stream rows across all passes, so for height 5 the stream rows go to image rows 0, 4, 2, 1,
     * 3.
     */
    void deinterlace() {
        if (interlaced) {
            int passStart[] = {
                0,
                4,
                2,
                1
            };
            int passStep[] = {
                8,
                8,
                4,
                2
            };
            int srcRow = 0;
            for (int pass = 0; pass < 4; pass++) {
                for (int row = passStart[pass]; row < height; row += passStep[pass]) {
                    System.arraycopy(pixels, srcRow * width, image.indices, width * row, width);
                    srcRow++;
                }

            }

        } else {
            System.arraycopy(pixels, 0, image.indices, 0, height * width);
        }
    }

    /**
     * Holds the current data sub-block; 255 bytes is the most a one-byte length allows. bufferPos
     * is the next unread byte and blockLength the fill.
     */
    byte blockBuffer[];
    int bufferPos;
    /**
     * Bits not yet consumed, least significant first; bitCount says how many are valid and
     * codeSize is the current code width.
     */
    int bitBuffer;
    int bitCount;
    int codeSize;
    int blockLength;

    void allocBlockBuffer() {
        blockBuffer = new byte[255];
    }

    void freeBlockBuffer() {
        blockBuffer = null;
    }

    /**
     * Loads the next sub-block. A zero length here means the data ended before the end code, so it
     * throws.
     */
    void readBlock() throws Exception {
        if (stream.remaining() < 1 || (blockLength = stream.readInt(1)) == 0 || stream.remaining() < blockLength) {
            throw new Exception();
        } else {
            stream.readBytes(blockBuffer, blockLength);
            bufferPos = 0;
            return;
        }
    }

    /**
     * Appends whole bytes above the bits already held until at least codeSize are present, then
     * returns the low codeSize bits. The mask is -1 >>> (32 - codeSize), so width 9 gives 0x1FF.
     * With codeSize at most 12, bitBuffer never holds more than 19 bits.
     */
    int readCode() throws Exception {
        for (; bitCount < codeSize; bitCount += 8) {
            if (bufferPos == blockLength) {
                readBlock();
            }
            bitBuffer |= (blockBuffer[bufferPos++] & 255) << bitCount;
        }

        int code = bitBuffer & -1 >>> 32 - codeSize;
        bitBuffer >>>= codeSize;
        bitCount -= codeSize;
        return code;
    }

    byte pixels[];

    /**
     * Decodes LZW codes into pixels using a 4096-entry table (12-bit codes) kept as prefix and
     * suffix arrays. For a minimum size of 8, the clear code is 256 and the end code 257. New
     * entries start at 258, and codes begin 9 bits wide with a limit of 512.
     */
    void decodeLzw() throws Exception {
        try {
            allocBlockBuffer();
            int minCodeSize = stream.readInt(1);
            if (minCodeSize < 2 || minCodeSize > 9) {
                throw new Exception();
            }
            readBlock();
            bitCount = 0;
            codeSize = minCodeSize + 1;
            int codeLimit = 1 << codeSize;
            int clearCode = 1 << minCodeSize;
            int endCode = clearCode + 1;
            int firstFreeCode = endCode + 1;
            int nextCode = firstFreeCode;
            int prevCode = 0;
            int firstChar = 0;
            pixels = new byte[image.indices.length];
            int stack[] = new int[4096];
            int suffix[] = new int[4096];
            int prefix[] = new int[4096];
            int stackSize = 0;
            int outPos = 0;
            do {
                int code;
                if ( (code = readCode()) == endCode) {
                    break;
                }
                // A clear code resets the width and the table, and repeated clears are skipped.
                // The first real code is then emitted as a single index, replaced by 0 if it is
                // out of range.
                if (code == clearCode) {
                    codeSize = minCodeSize + 1;
                    nextCode = firstFreeCode;
                    codeLimit = 1 << codeSize;
                    while ( (code = readCode()) == clearCode) {
                        ;
                    }
                    if (code == endCode) {
                        break;
                    }
                    if (code >= nextCode) {
                        code = 0;
                    }
                    firstChar = code;
                    prevCode = code;
                    pixels[outPos++] = (byte)code;
                } else {
                    int current = code;
                    // A code not yet in the table stands for the previous string plus its own
                    // first index, so decoding restarts from prevCode with firstChar pushed first.
                    if (current >= nextCode) {
                        current = prevCode;
                        stack[stackSize++] = firstChar;
                    }
                    // Walks the prefix chain from the code down to its root, pushing suffixes, so
                    // the stack holds the string reversed; the root left in current is the
                    // string's first index.
                    for (; current >= firstFreeCode; current = prefix[current]) {
                        stack[stackSize++] = suffix[current];
                    }

                    stack[stackSize++] = current;
                    // The new entry is the previous string plus that first index; once nextCode
                    // reaches the limit at 12 bits, no more entries are added.
                    if (nextCode < codeLimit) {
                        firstChar = current;
                        suffix[nextCode] = current;
                        prefix[nextCode] = prevCode;
                        nextCode++;
                        prevCode = code;
                    }
                    // The width grows when the table fills the current range, for example from 9
                    // to 10 bits when nextCode reaches 512, and it stops at 12.
                    if (nextCode >= codeLimit && codeSize < 12) {
                        codeLimit <<= 1;
                        codeSize++;
                    }
                    do {
                        if (stackSize <= 0) {
                            break;
                        }
                        // Popping reverses the stack into stream order. Writing past the end of
                        // pixels throws ArrayIndexOutOfBoundsException, which decode catches.
                        pixels[outPos++] = (byte)stack[--stackSize];
                    } while (true);
                }
            } while (true);
            // After the end code, the remaining sub-blocks up to the zero length are skipped. This
            // leaves the stream after the image data for readImage's block walk.
            while (blockLength != 0) {
                if (stream.remaining() < 1) {
                    throw new Exception();
                }
                blockLength = stream.readInt(1);
                stream.skip(blockLength);
            }
            deinterlace();
        } finally {
            freeBlockBuffer();
        }

    }

}
