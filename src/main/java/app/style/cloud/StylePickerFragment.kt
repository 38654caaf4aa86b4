/*
 * Shows a button that opens the system document picker for zip files. A successful pick adds a
 * tagged StyleFileSelectedFragment, which performs the import. refresh does nothing here.
 */
package app.style.cloud

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import jp.co.valvolix.weathernow.R

class StylePickerFragment : Fragment(), StyleSource {

    private lateinit var pickerButton: View

    private fun deliverStyleFile(uri: Uri) {
        val fragmentManager = this.fragmentManager!!
        val transaction = fragmentManager.beginTransaction()
        // Added with no container through this fragment's own manager, which is the manager
        // StyleFileSelectedFragment later removes itself from.
        transaction.add(StyleFileSelectedFragment.newInstance(uri), "weathernow:style.storage.task")
        transaction.commit()
    }

    private fun launchFilePicker() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "application/zip"
        // Request code 1 is the code that onActivityResult checks for.
        startActivityForResult(intent, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful result with a non-null document URI starts an import; every other
        // result goes to the superclass.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            val uri = data.data
            if (uri != null) {
                deliverStyleFile(uri)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.style_picker_fragment, container, false)
        this.pickerButton = view.findViewById<View>(R.id.pick_style_button)!!
        this.pickerButton.setOnClickListener {
            launchFilePicker()
        }
        return view
    }

    override fun refresh() {
    }
}
