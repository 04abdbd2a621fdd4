// Stand-in for gun0912's TedBottomPicker: no bottom sheet. It is a headless androidx Fragment that
// opens the system chooser (ACTION_GET_CONTENT, image/*) and hands the picked Uri to the listener.
package gun0912.tedbottompicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class TedBottomPicker extends Fragment {
    public static final String TAG = "gun0912.tedbottompicker.TedBottomPicker";
    public static final int REQUEST_CODE = 0x7ED;

    public interface OnImageSelectedListener {
        void onImageSelected(Uri uri);
    }

    public static class Builder {
        private OnImageSelectedListener listener;

        public Builder(Context context) {
        }

        public Builder setOnImageSelectedListener(OnImageSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public TedBottomPicker create() {
            TedBottomPicker picker = new TedBottomPicker();
            picker.listener = listener;
            return picker;
        }
    }

    // Not saved: after re-creation by the system the result is dropped.
    private OnImageSelectedListener listener;

    public TedBottomPicker() {
    }

    /** Adds this fragment (no view, tag TAG); on creation it starts the chooser for REQUEST_CODE. */
    public void show(FragmentManager fragmentManager) {
        fragmentManager.beginTransaction().add(this, TAG).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return; // chooser already started before re-creation
        try {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            removeSelf();
        }
    }

    /** RESULT_OK with a data Uri reaches the listener; any result for REQUEST_CODE removes this fragment. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE) return;
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null && listener != null) {
            listener.onImageSelected(data.getData());
        }
        removeSelf();
    }

    private void removeSelf() {
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
