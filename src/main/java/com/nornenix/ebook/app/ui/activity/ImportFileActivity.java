/*
 * Finds the .txt files directly inside the import folder and lists them by name; tapping one adds
 * it to the shelf database unless a book with that path already exists. importDir picks the folder
 * and addLocalBook does the insert. Both are static, so other code can reuse the same folder and
 * the same shelf rule. files and the adapter's names are filled in the same loop, so a list
 * position indexes both.
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Lists the .txt files of the import folder; a tap puts one on the shelf */
public class ImportFileActivity extends AppCompatActivity {
    private final List<File> files = new ArrayList<>();

    /** The folder books are imported from (and Wi-Fi transfers are saved to). */
    public static File importDir(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable; the internal files
        // folder is used then.
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    /** Puts the file on the shelf as a local book unless there already; returns whether it was added */
    public static boolean addLocalBook(File file) {
        String path = file.getAbsolutePath();
        // The absolute path is the book's collectId, so a file already on the shelf is not added
        // twice and the method returns false.
        if (DataSupport.where("collectId = ?", path).count(CollectBook.class) > 0) {
            return false;
        }
        String name = file.getName();
        CollectBook book = new CollectBook();
        book.setCollectId(path);
        // Example: "Story.TXT" has 9 characters; the case-insensitive match drops the last 4,
        // giving "Story". Other names are kept whole.
        book.setName(name.toLowerCase().endsWith(".txt") ? name.substring(0, name.length() - 4) : name);
        book.setFileType(1);
        book.setFirstChapterId("0");
        book.setSaveTime(String.valueOf(System.currentTimeMillis()));
        book.save();
        // Posted after save so shelf listeners that reload on refresh_shelf_book see the new row.
        EventMessage<Object> event = new EventMessage<>();
        event.setKey("refresh_shelf_book");
        EventBus.getDefault().post(event);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_file);
        findViewById(R.id.import_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        File dir = importDir(this);
        // listFiles returns null when the folder can't be read; the list then stays empty and the
        // empty text is shown. Sorting orders the files by path.
        File[] found = dir.listFiles();
        List<String> names = new ArrayList<>();
        if (found != null) {
            Arrays.sort(found);
            for (File file : found) {
                if (file.isFile() && file.getName().toLowerCase().endsWith(".txt")) {
                    files.add(file);
                    names.add(file.getName());
                }
            }
        }
        TextView emptyTxt = (TextView) findViewById(R.id.import_file_empty);
        // The empty text names the folder so the user knows where to put files.
        emptyTxt.setText(getString(R.string.import_file_empty_txt, dir.getAbsolutePath()));
        emptyTxt.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        ListView listView = (ListView) findViewById(R.id.import_file_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                // No toast appears for a duplicate, since addLocalBook returns false then.
                if (addLocalBook(file)) {
                    ToastUtils.show(ImportFileActivity.this, getString(R.string.import_file_added_txt, file.getName()));
                }
            }
        });
    }
}
