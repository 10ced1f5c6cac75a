// Stand-in for the kotlin-android-extensions synthetic properties of layout activity_base_match_list
// (kotlinx.android.synthetic.main.activity_base_match_list.*): each property looks its view up by id.
package kotlinx.android.synthetic.main.activity_base_match_list

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import velbevex.main.R

val Activity.title_text: TextView get() = findViewById(R.id.title_text)!!

val Activity.back_button: View get() = findViewById(R.id.back_button)!!

val Activity.editTextSearch: EditText get() = findViewById(R.id.editTextSearch)!!

val Activity.imageViewClearSearchArea: View get() = findViewById(R.id.imageViewClearSearchArea)!!

val Activity.recyclerViewMatchList: RecyclerView get() = findViewById(R.id.recyclerViewMatchList)!!

val Activity.progressBarLoading: View get() = findViewById(R.id.progressBarLoading)!!
