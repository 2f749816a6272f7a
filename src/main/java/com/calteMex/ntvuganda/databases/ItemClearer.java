/*
 * Deletes stored stories older than a cutoff on a background thread, working through the content
 * resolver: clearItems starts the thread and run does the query and the deletes. isClearing blocks
 * a second start until the current pass ends.
 */
package com.calteMex.ntvuganda.databases;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

public class ItemClearer implements Runnable {
    volatile boolean isClearing = false;
    Thread thread = null;
    ContentResolver contentResolver = null;
    long threshold = 0;

    public void clearItems(ContentResolver cr, long threshold){
        if(!isClearing){
            isClearing = true;
            this.contentResolver = cr;
            this.threshold = threshold;
            thread = new Thread(this);
            thread.start();
        }
    }

    @Override
    public void run() {
        Uri uri = DatabaseContract.StoryEntry.CONTENT_URI;
        String[] projection = {"nid"};
        // Strict less-than: with threshold 1000, a story created at 999 goes and one created at
        // 1000 stays.
        String selection = "created" + "<?";
        String[] selectionArgs = {Long.toString(this.threshold)};
        Cursor c = contentResolver.query(uri,projection,selection,selectionArgs,null);
        int index = c.getColumnIndex("nid");
        Uri storyUri;
        while(c.moveToNext()){
            storyUri = Uri.withAppendedPath(DatabaseContract.StoryEntry.CONTENT_URI,Integer.toString(c.getInt(index)));
            // A delete the provider refuses is skipped, so the remaining rows are still processed.
            try {
                this.contentResolver.delete(storyUri, null, null);
            }
            catch(UnsupportedOperationException u){}
        }
        c.close();
        isClearing = false;
    }
}
