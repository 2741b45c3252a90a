/*
 * Breaks text into lines that fit a pixel width and shows them a page at a time. Set text and
 * color, call wrap with the area size, then reset; paint draws the current page and nextPage moves
 * on until isLastPage is true. Each line is a start index and length into text, and a '|' forces a
 * break and is not drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextPager {
    public String text;
    private short[][] lineRanges;
    private byte pageStart;
    private byte pageEnd;
    private byte linesPerPage;
    private byte pageCount;
    private byte lineCount;
    public int color;
    
    /**
     * The game argument is not kept; text and color are set directly before wrap.
     */
    public TextPager(Game game) {
    }
    
    /**
     * w must fit at least one character, otherwise cutPos stays 0 and begin never moves; the
     * buffer holds at most 100 lines.
     */
    public final void wrap(int w, int h) {
        short[][] beginIndicesTypeTemp = new short[100][2];
        byte count = 0;
        int begin = 0;
        int fnPos = 0;
        int length = text.length();
        int cutPos = 0;

        while (begin <= length - 1) {
            //计算在改行中'|'（换行）的位置
            fnPos = text.indexOf('|', begin);

            cutPos = 0;

            //计算在改行首、末在字符串中的位置；
            while (true) {
                ++cutPos;
                if (begin + cutPos > length) {
                    --cutPos;
                    break;
                }
                if (GameUtil.font.substringWidth(text, begin, cutPos) > w) {
                    --cutPos;
                    break;
                }
            }
            //保存行首在字符串中的位置；
            beginIndicesTypeTemp[count][0] = (short) begin;

            //是否要在'|'处换行
            if (fnPos != -1 && begin + cutPos - 1 >= fnPos) {
                // For "ab|cd" with room for five characters, the '|' at 2 lies inside the fitted
                // run, so the line is "ab" and the next starts at 3 with "cd".
                beginIndicesTypeTemp[count][1] = (short) (fnPos - begin);
                begin = fnPos + 1;
            } else {
                beginIndicesTypeTemp[count][1] = (short) cutPos;
                begin += cutPos;
            }

            //新的一行；
            ++count;
        }

        //保存前面计算好的每行的行首与行长的信息到定长数组；
        lineRanges = new short[count][2];
        for (int i = 0; i < count; ++i) {
            lineRanges[i][0] = beginIndicesTypeTemp[i][0];
            lineRanges[i][1] = beginIndicesTypeTemp[i][1];
        }

        //全文的总行数
        lineCount = count;
        //每一页多少行
        linesPerPage = (byte) (h / (GameUtil.fontHeight + 1));
        //设置页数
        pageCount = (byte) (lineCount / linesPerPage);
        if (lineCount % linesPerPage != 0)
            ++pageCount;
    }
    
    /**
     * Must follow wrap; empty text leaves pageEnd at -1, so paint draws nothing and isLastPage is
     * true.
     */
    public final void reset() {
        pageStart = 0;
        pageEnd = (byte) (pageStart + linesPerPage - 1);
        if (pageEnd > lineCount - 1)
            pageEnd = (byte) (lineCount - 1);
    }
    
    public final void paint(Graphics g, int x, int y, int anchor) {
        g.setColor(color);
        
         //本页从startLineIndex开始到endLineIndex结束的画出；
         for (int i = pageStart; i <= pageEnd; ++i) {
             g.drawSubstring(text, lineRanges[i][0], lineRanges[i][1], x, y, anchor);
             y += GameUtil.fontHeight + 1;
         }
    }
    
    public final void nextPage() {
        //如果不是最后一页；
        if (pageEnd < lineCount - 1) {
            //设置下一页的的起始行；
            pageStart += linesPerPage;
            //设置下一页的的结束行；
            pageEnd = (byte) (pageStart + linesPerPage - 1);
            //再验证边界；
            if (pageEnd > lineCount - 1)
                pageEnd = (byte) (lineCount - 1);
            
        }
    }
    
    public final boolean isLastPage() {
        if (pageEnd == lineCount - 1)
            return true;
        return false;
    }
}
