// Stand-in for the game server's API: the meta of a written book; pages are numbered from 1.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BookMeta extends ItemMeta {
    private String title;
    private String author;
    private List<String> pages = new ArrayList<String>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // Takes a title of any length and returns nothing in this stub, where the real setTitle
        // returns false for a title that is too long.
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getPageCount() {
        return pages.size();
    }

    public String getPage(int page) {
        // A page out of range throws IndexOutOfBoundsException in this stub, where the real meta
        // throws IllegalArgumentException.
        return pages.get(page - 1);
    }

    public void setPages(List<String> pages) {
        this.pages = new ArrayList<String>(pages);
    }

    @Override
    public BookMeta clone() {
        BookMeta c = (BookMeta) super.clone();
        c.pages = new ArrayList<String>(pages);
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(title, ((BookMeta) o).title) && Objects.equals(author, ((BookMeta) o).author)
                && pages.equals(((BookMeta) o).pages);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), title, author, pages);
    }
}
