/*
 * Builds one receipt as bytes in memory: each method appends an ESC/POS command or GBK text to a
 * shared buffer, and the caller takes the whole receipt with getDataAndReset or getDataAndClose.
 * Subclasses only supply the line width that printInOneLine pads to. Bytes go out in call order,
 * so a mode such as centring or double size applies to all text printed after it until it is
 * changed.
 */
package com.app.jiaojishop.Printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/** ESC/POS 小票数据，写入内存，由打印执行器发送到打印机 */
public abstract class PrinterWriter {

    /**
     * Text is both encoded and measured with GBK, so a Chinese character counts as two columns,
     * matching how it prints.
     */
    private static final Charset GBK = Charset.forName("GBK");
    protected final int parting;
    private final ByteArrayOutputStream bos = new ByteArrayOutputStream();

    /** @param parting 图片分段高度（本应用不打印图片） */
    public PrinterWriter(int parting) {
        this.parting = parting;
    }

    /** 一行可打的半角字符数 */
    protected abstract int getLineWidth();

    private void write(int... bytes) {
        // ByteArrayOutputStream.write(int) keeps only the low eight bits, so each value becomes
        // one byte.
        for (int b : bytes) bos.write(b);
    }

    public void setAlignLeft() {
        write(0x1B, 0x61, 0);
    }

    public void setAlignCenter() {
        write(0x1B, 0x61, 1);
    }

    /** 倍高 */
    public void doubleheigh() {
        write(0x1D, 0x21, 0x01);
    }

    /** 倍高倍宽 */
    public void doubleHeightWidthOn() {
        write(0x1D, 0x21, 0x11);
    }

    public void doubleHeightWidthOff() {
        write(0x1D, 0x21, 0x00);
    }

    public void print(String text) {
        byte[] data = text.getBytes(GBK);
        bos.write(data, 0, data.length);
    }

    public void printAndFeedLines(byte lines) {
        write(0x1B, 0x64, lines);
    }

    public void printLineFeed() {
        write(0x0A);
    }

    /** 走纸并半切 */
    public void feedPaperCutPartial() {
        write(0x1D, 0x56, 0x42, 0);
    }

    /**
     * 左、中、右三段打在一行：左对齐，右段右对齐并占 rightWidth 列，中段紧靠右段左侧。
     * 汉字占两列；放不下时各段之间只留一个空格。结尾的换行保留。
     */
    public void printInOneLine(String left, String middle, String right, int rightWidth) {
        boolean newLine = right.endsWith("\n");
        if (newLine) right = right.substring(0, right.length() - 1);
        int l = width(left), m = width(middle), r = width(right);
        int gapRight = Math.max(rightWidth - r, 1);
        // Example on 32 columns: left "Rice" (4), middle "x2" (2) and right "12.00" (5) with
        // rightWidth 8 give gapRight 3 and gapLeft 32-4-2-5-3 = 18, filling exactly 32.
        int gapLeft = getLineWidth() - l - m - r - gapRight;
        if (gapLeft < 1) gapLeft = 1;
        print(left + spaces(gapLeft) + middle + spaces(gapRight) + right + (newLine ? "\n" : ""));
    }

    private static int width(String s) {
        return s.getBytes(GBK).length;
    }

    private static String spaces(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(' ');
        return sb.toString();
    }

    public byte[] getDataAndReset() {
        byte[] data = bos.toByteArray();
        // Emptying the buffer lets the same writer start the next receipt.
        bos.reset();
        return data;
    }

    public byte[] getDataAndClose() throws IOException {
        byte[] data = bos.toByteArray();
        bos.close();
        return data;
    }
}
