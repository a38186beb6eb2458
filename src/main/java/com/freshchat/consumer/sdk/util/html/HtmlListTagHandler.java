/*
 * Formats lists in Html.fromHtml output through the custom-tag callback. Each list tag pushes or
 * pops a per-list handler on a stack. Each listitem tag drops a zero-width marker where the item
 * starts and, on close, replaces it with a ListItemSpan covering the item text. Stack depth gives
 * the nesting level, and each ordered handler counts its own items, so nested lists number from 1
 * independently.
 */
package com.freshchat.consumer.sdk.util.html;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;

import java.util.Stack;

import org.xml.sax.XMLReader;

/**
 * Handles the "ordered", "unordered" and "listitem" tags, turning their items
 * into numbered or bulleted list spans.
 */
public class HtmlListTagHandler implements Html.TagHandler {

    /**
     * One entry per open list, with the innermost list on top.
     */
    private final Stack<ListItemHandler> tagStack = new Stack<>();

    public interface ListSpan {}

    @SuppressWarnings("MissingClass")
    public static class OrderedListMarker implements ListSpan {
        private final int number;

        public OrderedListMarker(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }
    }

    @SuppressWarnings({"EmptyClass", "MissingClass"})
    public static class UnorderedListMarker implements ListSpan {
    }

    private interface ListItemHandler {
        @SuppressWarnings("SameParameterValue")
        void open(Editable output);
        void close(Editable output, int size);
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Tags must be balanced, and listitem must sit inside a list tag; peek or pop on an empty
        // stack throws EmptyStackException.
        switch (tag) {
            case "ordered":
                if (opening) {
                    tagStack.push(new OrderedListItem());
                } else {
                    tagStack.pop();
                }
                break;
            case "unordered":
                if (opening) {
                    tagStack.push(new UnorderedListItem());
                } else {
                    tagStack.pop();
                }
                break;
            case "listitem":
                if (opening) {
                    tagStack.peek().open(output);
                } else {
                    // Passes the nesting level: a top-level list gives 0, and a list inside one
                    // other list gives 1.
                    tagStack.peek().close(output, tagStack.size() - 1);
                }
                break;
            default:
                break;
        }
    }

    @SuppressWarnings({"CollectionDeclaredAsConcreteClass", "UseOfConcreteClass"})
    private <T extends ListSpan> T findLastSpan(Class<T> kind, Spanned text) {
        T[] spans = text.getSpans(0, text.length(), kind);
        if (spans.length > 0) {
            return spans[spans.length - 1];
        }
        return null;
    }

    /**
     * Gives the new span the range from the old marker's start to the current end of the text.
     * Example: a marker at 10 followed by "Apple\n" gives a span over 10 to 16. If nothing follows
     * the marker, where equals len and the marker is only removed.
     */
    private void replaceSpan(Spannable text, ListSpan oldSpan, Object newSpan) {
        int where = text.getSpanStart(oldSpan);
        text.removeSpan(oldSpan);

        int len = text.length();
        if (where != len) {
            text.setSpan(newSpan, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @SuppressWarnings("UnsafeEscape")
    private static void appendNewlineIfNeeded(Editable output) {
        // Does nothing for null or empty text, or text already ending in a newline, so each item
        // starts on its own line without adding blank lines.
        if (output != null && output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append("\n");
        }
    }

    private class OrderedListItem implements ListItemHandler {

        /**
         * Starts at 1 for each list, so three items get labels "1.", "2." and "3.".
         */
        private int counter = 1;

        @Override
        public void open(Editable output) {
            HtmlListTagHandler.appendNewlineIfNeeded(output);
            addSpanAtEnd(output, new OrderedListMarker(counter));
            counter++;
        }

        @Override
        public void close(Editable text, int size) {
            HtmlListTagHandler.appendNewlineIfNeeded(text);

            Object newSpan;

            OrderedListMarker li = findLastSpan(OrderedListMarker.class, text);
            if (li != null) {
                // The label comes from the marker's stored number, not from counter, which has
                // already moved past this item.
                newSpan = new ListItemSpan(50, size, li.getNumber() + ".");
                replaceSpan(text, li, newSpan);
            }
        }
    }

    private class UnorderedListItem implements ListItemHandler {

        @Override
        public void open(Editable output) {
            HtmlListTagHandler.appendNewlineIfNeeded(output);
            addSpanAtEnd(output, new UnorderedListMarker());
        }

        @Override
        public void close(Editable text, int size) {
            HtmlListTagHandler.appendNewlineIfNeeded(text);

            Object newSpan;

            UnorderedListMarker li = findLastSpan(UnorderedListMarker.class, text);
            if (li != null) {
                newSpan = new ListItemSpan(50, size, "\u2022");
                replaceSpan(text, li, newSpan);
            }
        }
    }

    /**
     * A zero-length SPAN_MARK_MARK span keeps the marker at the item's start while text is
     * appended after it.
     */
    private static void addSpanAtEnd(Spannable output, ListSpan listSpan) {
            int len = output.length();
            output.setSpan(listSpan, len, len, Spannable.SPAN_MARK_MARK);
    }
}
