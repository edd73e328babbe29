/*
 * items is public and nothing here notifies on a change, so whoever changes it must call a notify
 * method. Each bind writes the username and key into the row. It also compares the row's username
 * with the stored API key's username to decide whether a tap opens MemberKeyConfirmationFragment.
 */
package com.server.auditor.ssh.client.fragments.userprofile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberPublicKey

/**
 * The team's public keys, one row each (member and key); the user's own row opens the key
 * confirmation (of the user's own key).
 */
class TeamKeyAdapter : RecyclerView.Adapter<TeamKeyAdapter.Holder>() {
    val items = mutableListOf<TeamMemberPublicKey>()

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.team_key_item, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // ?. skips a row layout that lacks the view.
        holder.itemView.findViewById<TextView>(R.id.title)?.text = items[position].username
        holder.itemView.findViewById<TextView>(R.id.public_key_text_view)?.text = items[position].publicKey
        // Case is ignored, so ADMIN and admin count as the same user.
        val own = items[position].username.equals(TermiusStorage.getInstance().apiKey?.username, true)
        // Other rows get null so that a reused holder that showed the own row doesn't keep its
        // listener.
        holder.itemView.setOnClickListener(if (!own) null else View.OnClickListener {
            // Finds the fragment that holds the list and replaces it in its own container, on the
            // back stack so back returns to the list.
            val host = FragmentManager.findFragment<Fragment>(it)
            host.parentFragmentManager.beginTransaction()
                .replace(host.id, MemberKeyConfirmationFragment()).addToBackStack(null).commit()
        })
    }
}
