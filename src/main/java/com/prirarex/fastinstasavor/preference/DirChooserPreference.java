/*
 * A settings entry that lets the user browse directories below a fixed root and pick one as the
 * download directory. Opening it builds a FileListAdapter over the current path and shows it in a
 * single-choice AlertDialog. Tapping a directory row makes the adapter relist that directory and
 * retitles the dialog, so the dialog stays open while the user walks the tree. The adapter owns
 * the path being browsed, while the preference's rootPath and currentPath hold the confirmed
 * choice. OK copies the adapter's path back into the preference, AppConfig and the summary; Cancel
 * leaves all of them unchanged.
 */
package com.prirarex.fastinstasavor.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.insgot.ins.R;
import com.prirarex.fastinstasavor.util.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DirChooserPreference extends Preference {

    private SharedPreferences prefs;

    private String rootPath;
    /**
     * Last confirmed directory; it seeds each new dialog and is replaced only when OK is pressed.
     */
    private String currentPath;
    private boolean showHidden;
    /**
     * Kept so fileClickListener can retitle the open dialog after each navigation step.
     */
    private Dialog dialog;
    /**
     * Rebuilt on every onClick, so each dialog starts at currentPath rather than where an earlier
     * cancelled dialog was left.
     */
    private FileListAdapter adapter;

    public DirChooserPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DirChooserPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        final AppConfig config = AppConfig.getInstance(getContext());
        // Both paths come from AppConfig, so the checks in onClick pass only if those directories
        // exist on disk.
        setPaths(config.getExternalRoot(), config.getDownloadPath());
        setShowHidden(true);
    }

    public void setPaths(String rootPath, String currentPath) {
        this.rootPath = rootPath;
        this.currentPath = currentPath;
        // The summary shows the path relative to the root, e.g. root "/storage/emulated/0" and
        // current "/storage/emulated/0/Download" give "/sdcard/Download".
        setSummary(this.currentPath.replace(this.rootPath, "/sdcard"));
    }

    public void setShowHidden(boolean showHidden) {
        this.showHidden = showHidden;
    }

    @Override
    protected void onClick() {
        // Clicks do nothing while the preference is disabled.
        if (!isEnabled()) {
            return;
        }

        // Each failed check throws instead of showing a dialog, so an unset or missing directory
        // surfaces as an IllegalStateException from the click.
        if (rootPath == null || currentPath == null) {
            throw new IllegalStateException("should set root path first");
        }

        if (!new File(rootPath).exists()) {
            throw new IllegalStateException("root path not exist");
        }

        if (!new File(currentPath).exists()) {
            throw new IllegalStateException("current path not exist");
        }

        adapter = new FileListAdapter(getContext(), rootPath, currentPath, showHidden);

        // A checked item of -1 leaves no row selected, and single-choice item clicks do not
        // dismiss the dialog, which lets rows act as navigation.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(adapter, -1, fileClickListener)
                .setPositiveButton(android.R.string.ok, dialogButtonListener)
                .setNegativeButton(android.R.string.cancel, dialogButtonListener)
                .setTitle(adapter.getCurrentPath());

        dialog = builder.show();
    }

    private static class FileListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private List<File> files;

        private String rootPath;
        /**
         * Directory being listed; navigation changes only this copy, never the preference's own
         * currentPath.
         */
        private String currentPath;
        private boolean showHidden;

        public FileListAdapter(Context context, String rootPath, String currentPath, boolean showHidden) {
            this.rootPath = rootPath;
            this.currentPath = currentPath;
            this.showHidden = showHidden;

            // currentPath must be assigned before this call because listFiles decides whether to
            // add the ".." row through isAtRoot, which reads the field rather than its argument.
            files = listFiles(this.currentPath);

            inflater = LayoutInflater.from(context);
        }

        public void navigateTo(String newPath) {
            // Set first for the same reason as in the constructor; notifyDataSetChanged then makes
            // the dialog's list redraw with the new rows.
            currentPath = newPath;
            files = listFiles(this.currentPath);
            notifyDataSetChanged();
        }

        public String getCurrentPath() {
            return currentPath;
        }

        private List<File> listFiles(String dirPath) {
            final List<File> list = new ArrayList<>();
            final File file = new File(dirPath);

            // Leaving out ".." at the root keeps the user from browsing above rootPath.
            if (!isAtRoot()) {
                list.add(new ParentDirItem(file.getParent()));
            }

            // listFiles returns null when the path is not a readable directory; the list then
            // holds at most the ".." row.
            final File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    // Only directories are kept; hidden ones are dropped unless showHidden is set,
                    // which init sets to true.
                    if (f.isDirectory() && (showHidden || !f.isHidden())) {
                        list.add(f);
                    }
                }
            }

            Collections.sort(list, fileComparator);

            return list;
        }

        private boolean isAtRoot() {
            // The root is recognised only by exact string equality with rootPath.
            return rootPath.equals(currentPath);
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            }

            final TextView textView = (TextView) convertView.findViewById(android.R.id.text1);

            final File file = files.get(position);
            // The parent row is drawn as ".." because its getName would show the parent
            // directory's own name.
            if (file instanceof ParentDirItem) {
                textView.setText(((ParentDirItem) file).getDisplayName());
            } else {
                // Directories get a trailing slash, e.g. "Download/".
                if (file.isDirectory()) {
                    textView.setText(file.getName() + "/");
                } else {
                    textView.setText(file.getName());
                }
            }

            return convertView;
        }

    }

    // List entry that leads to the parent directory
    private static class ParentDirItem extends File {

        public ParentDirItem(String parent) {
            super(parent);
        }

        /**
         * Only getView uses this label. getName still returns the last segment of the parent path,
         * so the comparator tells this entry by its type.
         */
        public String getDisplayName() {
            return "..";
        }
    }

    // ".." entries first, the rest by name
    private static final Comparator<File> fileComparator = new Comparator<File>() {
        @Override
        public int compare(File lhs, File rhs) {
            // Integer.MIN_VALUE only serves as a rank below 0 and is compared, never subtracted;
            // comparing ".." with "DCIM" gives MIN_VALUE < 0, so the result is -1 and ".." sorts
            // first.
            final int lhsParent = lhs instanceof ParentDirItem ? Integer.MIN_VALUE : 0;
            final int rhsParent = rhs instanceof ParentDirItem ? Integer.MIN_VALUE : 0;

            int result = 0;
            if (lhsParent < rhsParent) {
                result = -1;
            } else if (lhsParent != rhsParent) {
                result = 1;
            }

            if (result == 0) {
                // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha" because
                // uppercase letters have lower char codes.
                result = lhs.getName().compareTo(rhs.getName());
            }

            return result;
        }
    };

    private DialogInterface.OnClickListener fileClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the row position in the adapter's current list.
            final File file = (File) adapter.getItem(which);
            if (file.isDirectory()) {
                // For the ".." row the absolute path is the parent directory, so this steps one
                // level up.
                adapter.navigateTo(file.getAbsolutePath());
                DirChooserPreference.this.dialog.setTitle(adapter.getCurrentPath());
            } else {
                // Reached only for a row whose path is no longer a directory, for example one
                // removed after the list was built.
                Toast.makeText(getContext(), R.string.toast_select_directory_hint, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private DialogInterface.OnClickListener dialogButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only OK is handled; Cancel falls through and the dialog's default dismissal discards
            // the browsed path.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Storing it in the preference makes the next dialog open at the chosen
                    // directory.
                    currentPath = adapter.getCurrentPath();
                    Context context = getContext();
                    AppConfig.getInstance(context).setDownloadPath(currentPath);
                    // Unlike setPaths, the summary here shows the full path without the "/sdcard"
                    // substitution.
                    setSummary(currentPath);
                    Toast.makeText(context, context.getString(R.string.toast_set_download_directory_ok, currentPath), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

}
