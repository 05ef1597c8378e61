/*
 * Receipt writer for narrow paper, padding one-line rows to 32 columns.
 */
package com.app.jiaojishop.Printer;

/** 58mm 纸宽：一行 32 个半角字符 */
public class PrinterWriter58mm extends PrinterWriter {

    public PrinterWriter58mm(int parting) {
        super(parting);
    }

    @Override
    protected int getLineWidth() {
        return 32;
    }
}
