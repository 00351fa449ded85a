package com.valrorel.gfm_v3;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.LinkedList;

public class WorkWithFiles {
    /**
     * Создаёт вложенные директории, если их ещё нет
     * @param base Root directory
     * @param dirs The dirs for creating
     * @return Last New directory
     */
    public DocumentFile createDirectories(DocumentFile base, String ... dirs) {
        DocumentFile current, newDir;
        current = base;

        for (String d : dirs) {
            DocumentFile dd = findChildDocument(current, d);
            // A file with the same name is not reused; createDirectory is called instead.
            if (dd != null && dd.isDirectory()) {
                newDir = dd;
            } else {
                newDir = current.createDirectory(d);
                if (newDir == null) {
                    return null;
                }
            }
            current = newDir;
        }

        return current;
    }

    /**
     * Find file or directory
     * @param parent Directiry to find
     * @param name Name of finded directory
     * @return Found DocumentFile or null (if does not exists)
     */
    public DocumentFile findChildDocument(DocumentFile parent, String name) {
        DocumentFile d;
        for (DocumentFile dd : parent.listFiles()) {
            if (name.equals(dd.getName())) {
                d = dd;
                return d;
            }
        }

        return null;
    }

    /**
     * Find file by the chain of nested names
     * @param parent Directory to start from
     * @param path Names of nested files
     * @return Found DocumentFile or null
     */
    public DocumentFile findFile(DocumentFile parent, String ... path) {
        // A null parent gives null once at least one name is given; with no names the parent is
        // returned as it is.
        DocumentFile f = parent;
        for (String fn : path) {
            if (f == null) {
                return null;
            }

            f = f.findFile(fn);
        }

        return f;
    }

    /**
     * Return path to document
     * @return Path to document
     */
    public String getFullPath(DocumentFile f) {
        if (f == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();

        LinkedList<String> names = new LinkedList<>();
        while (f != null) {
            names.addFirst(f.getName());
            f = f.getParentFile();
        }

        for (String name : names) {
            sb.append(name);
            sb.append(File.separator);
        }

        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }
}
