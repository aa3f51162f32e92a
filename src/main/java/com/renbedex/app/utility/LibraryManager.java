/*
 * Manages a flat folder named library inside the app's private files directory, where imported
 * documents are stored under .pdf names. Every path is built from libraryPath, which creates the
 * folder on first use. storeLibraryFile copies a content Uri in under a name made unique against
 * existing entries; the other methods list, look up, rename and delete entries by name.
 */
package com.renbedex.app.utility;

import android.net.Uri;

import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.backend.files.ResourceManager;
import com.renbedex.sdk.utility.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;

public class LibraryManager
{
    public static String libraryPath()
    {
        String libraryPath = RenbeDex.getApplicationContext().getFilesDir().toString() + "/library";
        File libFile = new File(libraryPath);
        if (!libFile.exists())
        {
            libFile.mkdir();
        }

        return libraryPath;
    }

    public static String libraryPath(String file)
    {
        return LibraryManager.libraryPath() + "/" + file;
    }

    public static void deleteFileFromLibrary(String filename)
    {
        deleteFileFromLibraryWithPath(LibraryManager.libraryPath() + "/" + filename);
    }

    /**
     * Returns false when File.renameTo fails, for example when oldName does not exist; an existing
     * file named newName is not checked first.
     */
    public static boolean renameLibraryFile(String oldName, String newName)
    {
        String path = LibraryManager.libraryPath();
        File oldFile = new File(path + "/" + oldName);
        return oldFile.renameTo(new File(path + "/" + newName));
    }

    /**
     * Example: "Report.docx" is stored as "Report(1).pdf" if "report.pdf" exists. The cut is at
     * the first dot, so "a.b.txt" becomes "a.pdf". A name starting
     * with a dot becomes "New Document.pdf", and a name without a dot gets ".pdf" appended.
     */
    public static String storeLibraryFile(Uri uri) throws Exception
    {
        // getName drops any directory part of the reported name, so the copy is placed directly in
        // the library folder.
        String fileName = new File(Util.getFileNameFromURI(uri)).getName();
        String libPath = libraryPath();
        String[] dirFiles = new File(libPath).list();

        String newFileURL;
        int posOfDot = fileName.indexOf('.');
        if (posOfDot > 0)
            newFileURL = fileName.substring(0, posOfDot) + ".pdf";
        else
            newFileURL = (posOfDot == 0) ? "New Document.pdf" : fileName + ".pdf";

        newFileURL = getUniqueFileNameForFiles(newFileURL, dirFiles);
        newFileURL = libPath + "/" + newFileURL;
        File f = new File(newFileURL);
        LibraryManager.copy(uri, f);

        return newFileURL;
    }

    /**
     * Uses a case-insensitive comparison. Every match bumps the counter, and each new name is
     * compared again against all entries.
     */
    public static String getUniqueFileNameForFiles(String fileName, String[] dirFiles)
    {
        // Setting i to -1 restarts the scan at index 0 after the increment. Example: with "a.pdf"
        // and "A(1).pdf" present, "a.pdf" becomes "a(1).pdf", the rescan matches "A(1).pdf", and
        // the result is "a(2).pdf".
        for (int i = 0; i < dirFiles.length; i++)
            if (dirFiles[i].toLowerCase().equals(fileName.toLowerCase()))
            {
                fileName = LibraryManager.addNextNumberToFileName(fileName);
                i = -1;
            }
        return fileName;
    }

    /**
     * Needs a name containing a dot, because without one substring throws outside the try;
     * storeLibraryFile always passes a .pdf name. Example: "a(2).pdf" gives base "a(2)", extension
     * "pdf", and the result "a(3).pdf".
     */
    private static String addNextNumberToFileName(String fileName)
    {
        int currentNumber = 1;
        int pos = fileName.lastIndexOf(".");
        String extension = fileName.substring(pos + 1);

        String baseName = fileName.substring(0, pos);

        int indexOfLeftBridge = baseName.lastIndexOf("(");
        int indexOfRightBridge = baseName.lastIndexOf(")");
        try
        {
            // A bracket at index 0, as in "(5).pdf", is not taken as a counter, giving
            // "(5)(1).pdf"; for "a(x).pdf" parsing throws before baseName is cut, giving
            // "a(x)(1).pdf".
            if (indexOfLeftBridge > 0 && indexOfRightBridge > 0 && indexOfLeftBridge < indexOfRightBridge)
            {
                currentNumber = 1 + new Integer(baseName.substring(indexOfLeftBridge + 1, indexOfRightBridge)).intValue();
                baseName = baseName.substring(0, indexOfLeftBridge);
            }
        }
        catch(Exception e)
        {
            // Text in the brackets is not a number; keep the base name and start at 1
        }

        return baseName + "(" + currentNumber + ")." + extension;
    }

    /**
     * Overwrites dst if it exists. The streams are closed whether or not the copy completes.
     */
    private static void copy(Uri src, File dst) throws IOException
    {
        InputStream in = RenbeDex.getApplicationContext().getContentResolver().openInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop; each pass writes only the
                // len bytes just read, not the whole 1024-byte buffer.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static ArrayList<String> fileNames()
    {
        String path = LibraryManager.libraryPath();
        File libraryDir = new File(path);

        // Names come in the unspecified order of File.list, wrapped in a new ArrayList that
        // callers may modify.
        return new ArrayList<String>(Arrays.asList(libraryDir.list()));
    }

    public static File fileWithName(String fileName)
    {
        String path = LibraryManager.libraryPath() + "/" + fileName;
        return new File(path);
    }

    public static void deleteFileFromLibraryWithPath(String url)
    {
        File file = new File(url);
        if (file.exists())
            ResourceManager.deleteFile(file);
    }

    public static void cleanLibraryFolder()
    {
        deleteAllFilesFromLibrary();
    }

    private static void deleteAllFilesFromLibrary()
    {
        File file = new File(LibraryManager.libraryPath());
        try
        {
            // Removes everything inside the folder, subfolders included, but keeps the folder
            // itself; an IOException is only printed, so callers cannot tell the cleanup failed.
            FileUtils.cleanDirectory(file);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
