package com.quavivan.util;

import com.obvivio.util.DebugLog;

public class KanaCharReader extends Obj
{
    protected static char[] katakanaBase;
    protected static char[] fullwidthSymbols;
    protected static char[] cjkPunctuation;
    protected static char[] hangulCompat;
    protected static char[] halfwidthKatakana;
    protected static char[] halfwidthHangul;
    protected static char[] symbolHalfwidth;
    protected static char[] halfwidthArrows;
    protected static char[] katakanaSecondary;
    protected static char[] voicedKana;
    public char[] buffer;
    public int limit;
    public int position;
    public int mode;
    public char pendingChar;
    public boolean hasPendingChar;
    
    public KanaCharReader() {
    }
    
    public KanaCharReader(final String text, final short mode) {
        this.mode = mode;
        this.setText(text);
    }
    
    public void setBuffer(final char[] buffer, final int position, final int limit) {
        this.buffer = buffer;
        this.position = position;
        this.limit = limit;
        this.pendingChar = '\0';
        this.hasPendingChar = false;
    }
    
    public void setText(final String s) {
        this.setBuffer(s.toCharArray(), 0, s.length());
    }
    
    public char nextChar() {
        return this.nextChar(true);
    }
    
    // Returns the next character converted according to the mode; the position only moves when advance is set.
    public char nextChar(final boolean advance) {
        if (this.position >= this.limit && !this.hasPendingChar) {
            return '\0';
        }
        switch (this.mode) {
            case 4: {
                final char c = this.buffer[this.position];
                if (advance) {
                    ++this.position;
                }
                convert: {
                    if (c > '\uff00') {
                        if (c < '\uff5f') {
                            return (char)(c - 65248);
                        }
                        if (c > '\uff60') {
                            if (c < '\uffa0') {
                                return KanaCharReader.halfwidthKatakana[c - '\uff61'];
                            }
                            if (c > '\uff9f') {
                                if (c < '\uffdd') {
                                    final char mapped = KanaCharReader.halfwidthHangul[c - '\uffa0'];
                                    if (mapped == '\0') {
                                        break convert;
                                    }
                                    return mapped;
                                }
                                else if (c > '\uffdf') {
                                    if (c < '\uffe7') {
                                        return KanaCharReader.fullwidthSymbols[c - '\uffe0'];
                                    }
                                    if (c > '\uffe7' && c < '\uffef') {
                                        return KanaCharReader.halfwidthArrows[c - '\uffe8'];
                                    }
                                }
                            }
                        }
                    }
                }
                return c;
            }
            case 1: {
                // A decomposed character hands out its second part on the following call
                if (this.hasPendingChar) {
                    if (advance) {
                        this.hasPendingChar = false;
                    }
                    return this.pendingChar;
                }
                final char c = this.buffer[this.position];
                if (advance) {
                    ++this.position;
                }
                convert: {
                    if (c > '\u2189') {
                        if (c < '\u2194') {
                            return (char)(c + 56921);
                        }
                        if (c > '\u2501') {
                            if (c < '\u25cc') {
                                switch (c) {
                                    case '\u2502': {
                                        return '\uffe8';
                                    }
                                    case '\u25a0': {
                                        return '\uffed';
                                    }
                                    case '\u25cb': {
                                        return '\uffee';
                                    }
                                }
                            }
                            else if (c > '\u3000') {
                                if (c < '\u300e') {
                                    final char mapped = KanaCharReader.cjkPunctuation[c - '\u3001'];
                                    if (mapped == '\0') {
                                        break convert;
                                    }
                                    return mapped;
                                }
                                else if (c > '\u309a') {
                                    if (c < '\u30ff') {
                                        final char mapped = KanaCharReader.katakanaBase[c - '\u309b'];
                                        if (mapped == '\0') {
                                            break convert;
                                        }
                                        final char secondary = KanaCharReader.katakanaSecondary[c - '\u309b'];
                                        if (secondary != '\0') {
                                            if (advance) {
                                                this.pendingChar = secondary;
                                                this.hasPendingChar = true;
                                            }
                                            final char combined = KanaCharReader.katakanaBase[mapped - '\u309b'];
                                            if (combined != '\0') {
                                                return combined;
                                            }
                                            return mapped;
                                        }
                                        else {
                                            return mapped;
                                        }
                                    }
                                    else if (c > '\u3130') {
                                        if (c < '\u3165') {
                                            return KanaCharReader.hangulCompat[c - '\u3131'];
                                        }
                                        if (c > '\uff00') {
                                            if (c < '\uff5f') {
                                                return (char)(c - 65248);
                                            }
                                            if (c > '\uffdf' && c < '\uffe7') {
                                                return KanaCharReader.fullwidthSymbols[c - '\uffe0'];
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return c;
            }
            case 2: {
                final int next = this.position + 1;
                final char c = this.buffer[this.position];
                if (advance) {
                    ++this.position;
                }
                convert: {
                    if (c > ' ') {
                        if (c < '\u007f') {
                            return (char)(c + 65248);
                        }
                        if (c > '\u00a1') {
                            if (c < '\u00b0') {
                                final char mapped = KanaCharReader.symbolHalfwidth[c - '\u00a2'];
                                if (mapped == '\0') {
                                    break convert;
                                }
                                return mapped;
                            }
                            else if (c > '\uff60' && c < '\uffa0') {
                                final char mapped = KanaCharReader.halfwidthKatakana[c - '\uff61'];
                                // A following voiced or semi-voiced mark is merged into the kana
                                if (next < this.limit) {
                                    final char following = this.buffer[next];
                                    if (following == '\uff9e' && mapped > '\u30a5' && mapped < '\u30fe' && KanaCharReader.voicedKana[mapped - '\u30a6'] != '\0') {
                                        if ((mapped > '\u30aa' && mapped < '\u30dc') || mapped == '\u30fd') {
                                            if (advance) {
                                                ++this.position;
                                            }
                                            return (char)(mapped + '\u0001');
                                        }
                                        if (mapped > '\u30ee' && mapped < '\u30f3') {
                                            if (advance) {
                                                ++this.position;
                                            }
                                            return (char)(mapped + '\u0008');
                                        }
                                        if (mapped == '\u30a6') {
                                            if (advance) {
                                                ++this.position;
                                            }
                                            return '\u30f4';
                                        }
                                    }
                                    if (following == '\uff9f' && mapped > '\u30ce' && mapped < '\u30dc' && KanaCharReader.voicedKana[mapped - '\u30a6'] != '\0') {
                                        if (advance) {
                                            ++this.position;
                                        }
                                        return (char)(mapped + '\u0002');
                                    }
                                }
                                return mapped;
                            }
                            else if (c > '\uff9f') {
                                if (c < '\uffdd') {
                                    final char mapped = KanaCharReader.halfwidthHangul[c - '\uffa0'];
                                    if (mapped == '\0') {
                                        break convert;
                                    }
                                    return mapped;
                                }
                                else if (c > '\uffe7' && c < '\uffef') {
                                    return KanaCharReader.halfwidthArrows[c - '\uffe8'];
                                }
                            }
                        }
                    }
                }
                return c;
            }
            default: {
                DebugLog.passThrough(true);
                return '\0';
            }
        }
    }
    
    public void clear() {
        this.buffer = null;
        this.position = 0;
        this.limit = 0;
        this.hasPendingChar = false;
        this.pendingChar = '\0';
    }
    
    static {
        KanaCharReader.katakanaBase = "".toCharArray();
        KanaCharReader.fullwidthSymbols = "".toCharArray();
        KanaCharReader.cjkPunctuation = "".toCharArray();
        KanaCharReader.halfwidthKatakana = "".toCharArray();
        KanaCharReader.halfwidthHangul = "".toCharArray();
        KanaCharReader.halfwidthArrows = "".toCharArray();
        KanaCharReader.katakanaSecondary = "".toCharArray();
        KanaCharReader.voicedKana = "".toCharArray();
        // Reverse lookup tables built from the forward tables
        KanaCharReader.hangulCompat = new char[52];
        for (int i = 0; i < KanaCharReader.hangulCompat.length; ++i) {
            KanaCharReader.hangulCompat[i] = '\0';
        }
        for (int i = 0; i < KanaCharReader.halfwidthHangul.length; ++i) {
            final char ch = KanaCharReader.halfwidthHangul[i];
            if (ch > '\u3130' && ch < '\u3165') {
                KanaCharReader.hangulCompat[ch - '\u3131'] = (char)(i + '\uffa0');
            }
        }
        KanaCharReader.symbolHalfwidth = new char[14];
        for (int i = 0; i < KanaCharReader.symbolHalfwidth.length; ++i) {
            KanaCharReader.symbolHalfwidth[i] = '\0';
        }
        for (int i = 0; i < KanaCharReader.fullwidthSymbols.length; ++i) {
            final char ch = KanaCharReader.fullwidthSymbols[i];
            if (ch > '\u00a1' && ch < '\u00b0') {
                KanaCharReader.symbolHalfwidth[ch - '\u00a2'] = (char)(i + '\uffe0');
            }
        }
    }
}
