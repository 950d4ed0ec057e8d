/*
 * Checks the two static text-layout routines of BookReadActivity. paginate splits chapter text
 * into BookChapter pages of at most a given line count, each line within a pixel width measured
 * with the Paint. splitChapters cuts a TXT file into String arrays of {index, title, body}. The
 * native graphics mode is on so Paint.measureText returns real widths.
 */
package com.nornenix.ebook.app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import com.nornenix.ebook.app.bean.BookChapter;
import com.nornenix.ebook.app.ui.book.BookReadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** How a chapter is cut into pages and a TXT file into chapters. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaginationTest {
    private final Paint paint = new Paint();

    /**
     * The text size is fixed at 20 before every cut so measured widths, and so line breaks, are
     * the same in each test.
     */
    private List<BookChapter> cut(String text, int width, int lines) {
        paint.setTextSize(20);
        return BookReadActivity.paginate("b", "c", "Name", text, paint, width, lines);
    }

    @Test
    public void firstPageLeavesRoomForTheChapterNameAndLaterPagesAreFull() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            text.append("word").append(i).append(' ');
        }
        List<BookChapter> pages = cut(text.toString(), 200, 10);
        assertTrue(pages.size() > 2);
        // With 10 lines a page, the first page holds 8 lines, leaving room for the chapter name.
        // Pages between the first and the last hold the full 10; the last may hold fewer.
        assertEquals(8, pages.get(0).getValues().size());
        for (int i = 0; i < pages.size(); i++) {
            BookChapter page = pages.get(i);
            // readPage counts from 1, and every page carries the chapter's total page count.
            assertEquals(i + 1, page.getReadPage());
            assertEquals(pages.size(), page.getAllPage());
            if (i > 0 && i < pages.size() - 1) {
                assertEquals(10, page.getValues().size());
            }
        }
    }

    @Test
    public void linesFitTheWidthKeepWordsWholeAndIndentEachParagraph() {
        String first = "alpha beta gamma delta epsilon zeta eta theta iota kappa lambda";
        // The blank line and the line of spaces and U+3000 start no paragraph, so only two lines
        // should begin with the two-U+3000 indent.
        List<String> lines = cut(first + "\n\n  \u3000\nsecond paragraph", 150, 50).get(0).getValues();
        List<String> words = new ArrayList<>();
        int indented = 0;
        for (String line : lines) {
            // Each line, trimmed, measures at most 150 px.
            assertTrue(line, paint.measureText(line.trim()) <= 150);
            indented += line.startsWith("\u3000\u3000") ? 1 : 0;
            words.addAll(Arrays.asList(line.replace("\u3000", "").trim().split(" ")));
        }
        assertEquals(2, indented);
        assertTrue(lines.size() > 3);
        // Rejoining the lines' words gives back the original words in order, which proves no word
        // was split across lines.
        assertEquals(Arrays.asList((first + " second paragraph").split(" ")), words);
    }

    @Test
    public void emptyTextIsOneEmptyPage() {
        // Text made only of whitespace still yields exactly one page, with no lines.
        List<BookChapter> pages = cut(" \n\n", 150, 10);
        assertEquals(1, pages.size());
        assertEquals(0, pages.get(0).getValues().size());
    }

    @Test
    public void txtSplitsAtHeadingsKeepingTextBeforeTheFirst() {
        List<String[]> chapters = BookReadActivity.splitChapters("Intro\n第一章 开始\n正文\nChapter 2 End\nbye", "Bk");
        assertEquals(3, chapters.size());
        // Text before the first heading becomes chapter "0", titled with the book name and keeping
        // its own newline. A heading's body starts at the newline after the heading line.
        assertEquals(Arrays.asList("0", "Bk", "Intro\n"), Arrays.asList(chapters.get(0)));
        assertEquals(Arrays.asList("1", "第一章 开始", "\n正文\n"), Arrays.asList(chapters.get(1)));
        // Both the "第一章" form and the "Chapter 2" form are recognised as headings.
        assertEquals("Chapter 2 End", chapters.get(2)[1]);
    }

    @Test
    public void txtWithoutHeadingsIsCutIntoPartsAtLineEnds() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 70; i++) {
            // 70 lines of 99 digits plus a newline make 7000 characters with no heading in them.
            text.append(String.format("%099d", i)).append('\n');
        }
        List<String[]> parts = BookReadActivity.splitChapters(text.toString(), "Bk");
        assertEquals(3, parts.size());
        // The first part is 31 whole lines, 3100 characters. Later parts are titled with the book
        // name and their number, and the three parts rejoin to the exact input.
        assertEquals(3100, parts.get(0)[2].length());
        assertEquals("Bk (2)", parts.get(1)[1]);
        assertEquals(text.toString(), parts.get(0)[2] + parts.get(1)[2] + parts.get(2)[2]);
    }
}
