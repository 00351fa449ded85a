/*
 * Feeds a ViewPager2 one page per line of a chosen text file, leaving out the first line. The
 * constructor reads the whole file through the ContentResolver into stringArr, and pages becomes
 * its length. createFragment hands the line at the page position to a PageFragment.
 */
package com.valrorel.gfm_v3;

import android.content.ContentResolver;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MyFragmentAdapter extends FragmentStateAdapter {
    private final ContentResolver contentResolver;
    DocumentFile selectedFile;
    int pages;
    String[] stringArr;
    public MyFragmentAdapter(@NonNull FragmentActivity fragmentActivity,
                             DocumentFile selectedFile, ContentResolver contentResolver) {
        super(fragmentActivity);
        this.selectedFile = selectedFile;
        this.contentResolver = contentResolver;
        readSD ();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Log.d("FRAGMENT", "createFragment");
        return new PageFragment(position, stringArr[position]);
    }

    @Override
    public int getItemCount() {
        return pages;
    }

    /**
     * On an IOException the error is only printed, so stringArr stays null and pages stays 0,
     * leaving the pager with no pages. For example, a file with a first line plus three more gives
     * pages = 3, and page 0 shows the second line of the file.
     */
    public void readSD() {
        try (
                InputStream in = contentResolver.openInputStream(selectedFile.getUri())) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            List<String> lines = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }

            reader.close();

            // Убираем первую строку.
            if (!lines.isEmpty()) lines.remove(0);
            stringArr = lines.toArray(new String[0]);
            pages = stringArr.length;

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
