/*
 * A headless fragment that imports a picked style archive. On its first resume it shows a progress
 * dialog. On the IO dispatcher it copies the document behind the URI in its arguments into a temp
 * file and has WidgetStyleStore save it. Result toasts and the activity's refresh run on the main
 * thread. Whether the save succeeds or fails, the finally block closes the store, dismisses the
 * dialog and removes this fragment. retainInstance keeps taskStarted across configuration changes,
 * so the task starts once.
 */
package app.style.cloud

import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.widget.Toast
import app.style.WidgetStyleStore
import app.weather.forecast.ProgressDialogFragment
import java.io.File
import java.lang.ref.WeakReference
import jp.co.valvolix.weathernow.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.io.FileUtils

class StyleFileSelectedFragment : Fragment(), DialogInterface.OnCancelListener {

    /**
     * Guards onResume so the import starts once per instance, and a retained instance keeps it
     * true after rotation.
     */
    private var taskStarted = false
    /**
     * Weak so a destroyed dialog is not held; the finally block then falls back to looking it up
     * in childFragmentManager.
     */
    private var progressRef: WeakReference<ProgressDialogFragment?>? = null
    private lateinit var fileUri : Uri

    companion object {
        fun newInstance(uri: Uri) : Fragment {
            val frag = StyleFileSelectedFragment()
            val args = Bundle()
            // Stored as a string and parsed back into fileUri in onCreate, which requires this
            // argument.
            args.putString("weathernow:style.storage.task.file", uri.toString())
            frag.arguments = args
            return frag
        }
    }

    override fun onResume() {
        super.onResume()
        if (!taskStarted) {
            taskStarted = true
            val fragment = ProgressDialogFragment.newInstance(0)
            fragment.message = getString(R.string.message_style_unpacking)
            fragment.show(childFragmentManager)
            progressRef = WeakReference(fragment)
            // The coroutine is not tied to this fragment's lifecycle, so it keeps running after
            // the fragment is removed or its dialog is cancelled.
            GlobalScope.launch(Dispatchers.IO) {
                runSelectedFileTask()
            }
        }
    }

    suspend fun runSelectedFileTask() {
        withContext(Dispatchers.IO) {
            val context = activity!!
            var store : WidgetStyleStore? = null
            try {
                // The copy goes to a temp file so that WidgetStyleStore can read it as a File.
                val file = File.createTempFile("style", "zip")
                val inputStream: java.io.InputStream = context.contentResolver.openInputStream(fileUri) ?: throw Exception("Cannot open ContentResolver")
                inputStream.use { input ->
                    // copies the selected document into the temporary file
                    FileUtils.copyInputStreamToFile(input, file)
                }
                store = WidgetStyleStore(context, file)
                // A false result means the archive was not accepted as a style, and it gets the
                // same toast as an exception.
                if (!store.save()) {
                    withContext(Dispatchers.Main) {
                        Toast.makeText(context, R.string.message_style_not_style, Toast.LENGTH_LONG).show()
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        Toast.makeText(context, R.string.message_style_add_successful, Toast.LENGTH_SHORT).show()
                        (activity as Refreshable?)?.refresh()
                    }

                }
            } catch (ex: Exception) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, R.string.message_style_not_style, Toast.LENGTH_LONG).show()
                }
            } finally {
                if (store != null) {
                    store.close()
                }
                var fragment = progressRef!!.get()
                // The lookup only runs while the fragment is added, because childFragmentManager
                // is unavailable once it is detached.
                if (fragment == null && isAdded) {
                    fragment = ProgressDialogFragment.find(childFragmentManager)
                }
                // State loss is allowed because this runs after the IO work, which may end after
                // the activity has saved its state.
                fragment?.dismissAllowingStateLoss()
                val parentFragment = parentFragment
                var fragmentManager = parentFragment?.childFragmentManager
                if (fragmentManager == null) {
                    fragmentManager = this@StyleFileSelectedFragment.fragmentManager
                }
                // Removed through the manager that added it: the parent's child manager when
                // nested, otherwise its own (none once a cancel has removed it).
                fragmentManager?.beginTransaction()?.remove(this@StyleFileSelectedFragment)?.commitAllowingStateLoss()
            }
        }
    }

    /**
     * Cancelling the dialog removes this fragment through the same manager choice the finally
     * block makes; the background copy is not stopped.
     */
    override fun onCancel(dialog: DialogInterface) {
        val parentFragment = parentFragment
        var fragmentManager = parentFragment?.childFragmentManager
        if (fragmentManager == null) {
            fragmentManager = this.fragmentManager!!
        }
        fragmentManager.beginTransaction().remove(this@StyleFileSelectedFragment).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retained so that a rotation does not recreate the fragment and restart the import.
        retainInstance = true
        fileUri = Uri.parse(arguments!!.getString("weathernow:style.storage.task.file"))
    }
}
