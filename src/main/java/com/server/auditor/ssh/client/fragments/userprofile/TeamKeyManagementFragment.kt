/*
 * Lists the team members' public keys in a RecyclerView with pull-to-refresh. loadPublicKeys runs
 * on every onResume and on every swipe: it shows the spinner, asks EncryptionApiHelper for the
 * keys on a fresh one-thread executor, posts the result to the view model's publicKeys LiveData
 * and hides the spinner on the main thread. The observer set up in onViewCreated then replaces the
 * adapter's items with the result. viewJob is the parent of every fetch, so onDestroyView can
 * cancel any fetch still running.
 */
package com.server.auditor.ssh.client.fragments.userprofile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.encryption.EncryptionApiHelper
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class TeamKeyManagementFragment : Fragment() {
    private lateinit var viewModel: TeamKeyViewModel
    /**
     * Parent of all fetch jobs for the current view. It is replaced in onViewCreated because a
     * cancelled job cannot take new children.
     */
    private var viewJob = SupervisorJob()

    private fun setupToolbar() {
        val toolbar: Toolbar = requireView().requireViewById(ViewIds.toolbar)
        toolbar.title = "Team public keys"
        toolbar.setNavigationIcon(R.drawable.arrow_left_float_light)
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
    }

    private fun loadPublicKeys() {
        requireView().requireViewById<SwipeRefreshLayout>(ViewIds.keys_swipe_refresh_layout).isRefreshing = true

        // Being a child of viewJob, this fetch is cancelled with the view, while its own failure
        // does not cancel viewJob.
        val job = SupervisorJob(viewJob)
        val executor = Executors.newFixedThreadPool(1)
        // Each call gets its own executor, which invokeOnCompletion shuts down once the coroutine
        // ends, whether it succeeded, failed or was cancelled.
        CoroutineScope(executor.asCoroutineDispatcher() + job).launch {
            val apiKey = TermiusStorage.getInstance().getApiKey()

            // With no API key, no request is made and publicKeys keeps its previous value; only
            // the spinner is turned off.
            if (apiKey == null) {
                // Views may only be touched on the main thread, so the switch is needed here.
                withContext(Dispatchers.Main) {
                    requireView().requireViewById<SwipeRefreshLayout>(ViewIds.keys_swipe_refresh_layout).isRefreshing = false
                }

                return@launch
            }

            val helper = EncryptionApiHelper()

            helper.setApiKey(apiKey)

            try {
                val result = helper.getTeamMemberPublicKeys() //requested is executed HERE!!!!
                // postValue is used because this runs on the executor thread; the observer then
                // receives the value on the main thread.
                viewModel.publicKeys.postValue(result)
            } catch (e: Exception) {
                // On an error the list keeps showing its previous contents.
                Timber.e(e)
            } finally {
                // The finally block stops the spinner after both a successful fetch and a logged
                // error.
                withContext(Dispatchers.Main) {
                    requireView().requireViewById<SwipeRefreshLayout>(ViewIds.keys_swipe_refresh_layout).isRefreshing = false
                }
            }
        }.invokeOnCompletion { executor.shutdown() }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.team_key_management_fragment, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Reloading here means keys are fetched on first display and again each time the fragment
        // returns to the foreground.
        loadPublicKeys()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This fresh job is needed because onDestroyView cancelled the previous one if the view
        // was recreated.
        viewJob = SupervisorJob()
        viewModel = ViewModelProvider(this)[TeamKeyViewModel::class.java]
        setupToolbar()

        val teamKeysRecyclerViewAdapter = TeamKeyAdapter()
        requireView().requireViewById<RecyclerView>(ViewIds.keys_recycler).adapter = teamKeysRecyclerViewAdapter
        requireView().requireViewById<RecyclerView>(ViewIds.keys_recycler).layoutManager = LinearLayoutManager(activity)

        requireView().requireViewById<SwipeRefreshLayout>(ViewIds.keys_swipe_refresh_layout).setOnRefreshListener {
            loadPublicKeys()
        }

        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed while
        // the view model survives.
        viewModel.publicKeys.observe(viewLifecycleOwner) {
            requireView().requireViewById<SwipeRefreshLayout>(ViewIds.keys_swipe_refresh_layout).isRefreshing = false
            // Clearing and then adding all items replaces the list rather than appending to it.
            teamKeysRecyclerViewAdapter.items.clear()
            teamKeysRecyclerViewAdapter.items.addAll(it!!.objects)
            teamKeysRecyclerViewAdapter.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        // Cancelling here stops pending fetches before they can reach for a view that no longer
        // exists.
        viewJob.cancel()
        super.onDestroyView()
    }
}
