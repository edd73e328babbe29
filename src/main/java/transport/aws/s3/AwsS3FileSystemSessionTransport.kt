/*
 * Presents one S3 bucket as a browsable file system behind the FileSystemSessionTransport
 * interface, so file-manager code can list, create, rename, delete and transfer bucket objects as
 * if they were files and folders. Listing downloads every object summary of the bucket page by
 * page and rebuilds an ObjectCache tree from the keys. parseS3Finished then turns the children of
 * the requested folder into FileSystemEntry rows with ls-style description strings. Size, delete
 * and download preparation walk folders recursively through scanFolders, which reads only from
 * that cached tree, so a listing has to have populated the cache first. Network calls run on a
 * single-thread dispatcher while results are delivered from a main-thread coroutine scope;
 * disconnect() cancels the scope and shuts the client down.
 */
package transport.aws.s3

import android.text.TextUtils
import android.view.View
import app.terminal.core.transport.sftp.entries.FileSystemEntry
import app.terminal.core.transport.sftp.entries.SftpSessionChannelHelper
import app.terminal.core.transport.sftp.logging.TransportLogger
import app.terminal.core.transport.sftp.sorting.SortType
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.AmazonS3Exception
import com.amazonaws.services.s3.model.Bucket
import com.amazonaws.services.s3.model.CopyObjectResult
import com.amazonaws.services.s3.model.S3ObjectSummary
import com.amazonaws.services.s3.model.StorageClass
import com.valmenex.termius.libtermius.sftp.IFileStreamController
import com.valmenex.termius.libtermius.sftp.IReadFileCallback
import com.valmenex.termius.libtermius.sftp.IWriteFileCallback
import com.valmenex.termius.libtermius.wrappers.sftp.FileSystemSessionTransport
import com.valmenex.termius.libtermius.wrappers.sftp.OnLibTermiusSftpSessionActionListener
import com.valmenex.termius.libtermius.wrappers.sftp.SftpFileTransfer
import com.valmenex.termius.libtermius.wrappers.sftp.SftpManager
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.CalculateSizeCallback
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.LsCallback
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.S3ParseCallback
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.ScanFolderCallback
import com.server.auditor.ssh.client.sftp.SftpProgressMonitor
import com.server.auditor.ssh.client.sftp.StorageClassController
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Receives the client and the bucket ready-made and never creates or reconfigures them. It also
 * acts as its own S3ParseCallback, so fullRefreshList can hand the rebuilt cache back to
 * parseS3Finished.
 */
class AwsS3FileSystemSessionTransport(
    private val mAmazonS3Client: AmazonS3Client,
    private val mBucket: Bucket
) : FileSystemSessionTransport(), S3ParseCallback {

    /**
     * SupervisorJob keeps one failed launch from cancelling sibling operations; disconnect()
     * cancels it, which stops every coroutine started from coroutineScope.
     */
    private val job = SupervisorJob()
    /**
     * Coroutines start on the main dispatcher, so listener and callback calls made after a
     * withContext block come back on the main thread.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + job)
    /**
     * One worker thread, so S3 requests sent through withContext(networkDispatcher) run one at a
     * time in submission order and never overlap each other.
     */
    private val networkDispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()

    /**
     * Path to current directory that will be listed
     */
    private var currentPath = "/"
    /**
     * Counts listPath calls since the last changePath(), which resets it to 0. listPath increments
     * it before testing it, so its '>= 1' check passes on every call.
     */
    private var listRequestCount = 0
    /**
     * Tree built from object keys. Each full listing replaces it rather than updating it, so
     * between listings it reflects the bucket only as of the last refresh.
     */
    private var objectCache: ObjectCache = ObjectCache()
    /**
     * Shared formatter for the date column. English month abbreviations and UTC keep the "MMM dd
     * yyyy" text independent of the device locale and time zone.
     */
    private val dateFormat = SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * @param currentTransportSrcManager sftp session manager for source host
     * @param currentTransportDstManager sftp session manager for destination host
     * @param requestedDirection transferring files direction
     * @return corrected transferring direction exactly for S3 logic
     */
    private fun correctTransferringDirection(
        currentTransportSrcManager: SftpManager?,
        currentTransportDstManager: SftpManager?,
        requestedDirection: Int
    ): Int {
        // requestedDirection is only a starting value. The four branches below cover every
        // null/non-null pairing, and each inner case of the last branch assigns, so the returned
        // code depends solely on which managers exist and whether they are S3 managers.
        var correctedDirection = requestedDirection
        // No manager on either side yields 3. With only a destination it is 7 for an S3 manager
        // and otherwise 0; with only a source it is 4 for an S3 manager and otherwise 2.
        if (currentTransportSrcManager == null && currentTransportDstManager == null) {
            correctedDirection = 3
        } else if (currentTransportSrcManager == null && currentTransportDstManager != null) {
            correctedDirection = if (currentTransportDstManager.isS3Manager) {
                7
            } else {
                0
            }
        } else if (currentTransportSrcManager != null && currentTransportDstManager == null) {
            correctedDirection = if (currentTransportSrcManager.isS3Manager) {
                4
            } else {
                2
            }
        } else if (currentTransportSrcManager != null && currentTransportDstManager != null) {
            // With both managers present: S3 to S3 gives 6, S3 to other gives 5, other to S3 gives
            // 8, other to other gives 1.
            if (currentTransportSrcManager.isS3Manager && currentTransportDstManager.isS3Manager) {
                correctedDirection = 6
            } else if (currentTransportSrcManager.isS3Manager && !currentTransportDstManager.isS3Manager) {
                correctedDirection = 5
            } else if (!currentTransportSrcManager.isS3Manager && currentTransportDstManager.isS3Manager) {
                correctedDirection = 8
            } else if (!currentTransportSrcManager.isS3Manager && !currentTransportDstManager.isS3Manager) {
                correctedDirection = 1
            }
        }
        return correctedDirection
    }

    /* initializes the internal cache structure (which
       groups objects so that they can be displayed
       as they would be on a real filesystem);
       called explicitly by connect() */

    private fun initialize() {
        // drop whatever is left in the cache
        resetObjectCache()
    }

    /**
     * Breadth-first walk over entries. Every entry of the current level is appended to
     * existingFileSystemEntries, and each folder among them is listed from the cache. Once all
     * folders of the level have answered, the collected children become the next level. The walk
     * ends on a level without folders, where scanFinished() fires. Nested names grow as 'a',
     * 'a/b', 'a/b/c' because listFolderContents prefixes the parent name.
     */
    private fun scanFolders(
        existingFileSystemEntries: MutableList<FileSystemEntry>,
        notScannedFileSystemEntries: List<FileSystemEntry>,
        callback: ScanFolderCallback
    ) {
        val folders: MutableList<FileSystemEntry> = ArrayList()
        val internalCollectedFileSystemEntries: MutableList<FileSystemEntry> = ArrayList()
        for (fileSystemEntry in notScannedFileSystemEntries) {
            if (fileSystemEntry.isDirectory) {
                existingFileSystemEntries.add(fileSystemEntry)
                folders.add(fileSystemEntry)
            } else {
                existingFileSystemEntries.add(fileSystemEntry)
            }
        }
        // An empty input, or a level holding only files, ends the recursion here.
        val totalCount = folders.size
        if (totalCount == 0) {
            callback.scanFinished()
        } else {
            // One counter is shared by all folder listings of this level. Success and error both
            // count, so a failing folder cannot stall the walk. Because listFolderContents answers
            // synchronously, the recursive call happens inside the last listFolderContents call of
            // the loop below.
            val lsCallback: LsCallback = object : LsCallback {
                private var finishedCount = 0
                override fun lsFinishedSuccess(fileSystemEntries: List<FileSystemEntry>?) {
                    // The !! relies on the listing passing a list; listFolderContents always
                    // passes one, possibly empty.
                    internalCollectedFileSystemEntries.addAll(fileSystemEntries!!)
                    if (++finishedCount == totalCount) {
                        scanFolders(
                            existingFileSystemEntries,
                            internalCollectedFileSystemEntries,
                            callback
                        )
                    }
                }

                override fun lsFinishedError() {
                    if (++finishedCount == totalCount) {
                        scanFolders(
                            existingFileSystemEntries,
                            internalCollectedFileSystemEntries,
                            callback
                        )
                    }
                }
            }
            for (fileSystemEntry in folders) {
                listFolderContents(fileSystemEntry, lsCallback)
            }
        }
    }

    private fun resetObjectCache() {
        objectCache = ObjectCache()
    }

    private fun populateCache(
        objectSummaries: List<S3ObjectSummary>,
        callback: S3ParseCallback,
        sortType: SortType,
        fileSystemEntries: List<FileSystemEntry>,
        path: String,
        listener: OnLibTermiusSftpSessionActionListener
    ) {
        // Rebuilds the tree from scratch out of all summaries of the bucket, then passes the
        // caller's listing arguments through unchanged to the parse callback.
        objectCache = ObjectCache()
        for (allKey in objectSummaries) {
            if (!TextUtils.equals(
                    "/",
                    allKey.key
                )
            ) { // the bucket root object is skipped
                objectCache.insert(allKey.key, allKey)
            }
        }
        callback.parseS3Finished(sortType, fileSystemEntries, path, listener)
    }

    private fun calculateSizes(
        fileSystemEntries: List<FileSystemEntry>,
        callback: CalculateSizeCallback
    ) {
        // Collects every entry reachable below the given ones through scanFolders and reports them
        // together with the starting entries themselves.
        val collectedFileSystemEntries: MutableList<FileSystemEntry> = ArrayList()
        scanFolders(
            collectedFileSystemEntries, fileSystemEntries,
            object : ScanFolderCallback {
                override fun scanFinished() {
                    callback.onLsResult(collectedFileSystemEntries)
                }
            })
    }

    /**
     * Only clears the cache and sends no network request; the first listing fills it.
     */
    override fun connect() {
        initialize()
    }

    override fun disconnect() {
        // Once the scope is cancelled, later launches from this instance do not run their bodies.
        // The client is also shut down, so this instance is not reusable.
        job.cancel()
        mAmazonS3Client.shutdown()
    }

    override fun fetchStorageClass(
        absolutePathSrc: String,
        callback: StorageClassController.StorageClassCallback
    ) {
        // Cache keys have no leading slash, so '//a/b.txt' becomes 'a/b.txt' before the tree
        // lookup.
        var parsedPathSrc: String = absolutePathSrc
        while (parsedPathSrc.startsWith("/")) {
            parsedPathSrc = parsedPathSrc.substring(1)
        }
        val node = objectCache.root().child(parsedPathSrc)
        // Success needs a cached node, an object summary on it and a storage class string. Any
        // missing link falls through to onStorageClassFailed().
        var success = false
        node?.let {
            it.summary()?.let { summary ->
                summary.storageClass?.let { storageClassString ->
                    callback.onStorageClassFetched(StorageClass.fromValue(storageClassString))
                    success = true
                }
            }
        }
        if (!success) callback.onStorageClassFailed()
    }

    override fun getCurrentPath(): String {
        return currentPath
    }

    override fun getGetSizeFileModels(
        includeSubfolders: Boolean,
        path: String,
        fileSystemEntries: List<FileSystemEntry>,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        // A one-element array lets the anonymous callback add to the total. Sizes of every
        // collected entry, folders included, are summed: a folder entry of size 0 holding files of
        // 100 and 250 bytes reports 350.
        val size = longArrayOf(0)
        calculateSizes(fileSystemEntries, object : CalculateSizeCallback {
            override fun onLsResult(foundEntries: List<FileSystemEntry>) {
                for (fileSystemEntry in foundEntries) {
                    size[0] += fileSystemEntry.size
                }
                sftpActionsListener.onRequestSizeExecuted(includeSubfolders, path, size[0])
            }
        })
    }

    override fun getLogger(): TransportLogger {
        // A fresh TransportLogger is created on every call; this class keeps no reference to it.
        return TransportLogger()
    }

    override fun getPutSizeFileModels(
        path: String,
        fileSystemEntries: List<FileSystemEntry>
    ) {
        SftpSessionChannelHelper.calculatePutSizes(path, fileSystemEntries)
    }

    override fun getS3Bucket(): Bucket {
        return mBucket
    }

    override fun getS3Client(): AmazonS3Client {
        return mAmazonS3Client
    }

    override fun listPath(
        sortType: SortType,
        fileSystemEntries: List<FileSystemEntry>,
        path: String,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        // The counter is incremented first, so the test below is true on every call and each
        // listPath downloads the whole bucket listing again, whatever the cache holds.
        ++listRequestCount
        // Only one leading slash is removed here; parseS3Finished strips any remaining ones.
        val parsedPath: String = path.removePrefix("/")
        try {
            if (objectCache.isPopulated() || listRequestCount >= 1) {
                fullRefreshList(
                    this,
                    sortType,
                    fileSystemEntries,
                    parsedPath,
                    sftpActionsListener
                )
            }
        } catch (s3e: AmazonS3Exception) {
            // fullRefreshList does its network work inside a launched coroutine and reports
            // failures there, so this catch covers only what is thrown synchronously.
            sftpActionsListener.onError(-1)
        }
    }

    override fun makeDirectory(path: String, sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        var parsedPath = path
        while (parsedPath.startsWith("/")) {
            parsedPath = parsedPath.substring(1)
        }
        // Folders exist only as objects whose key ends in '/'. Both 'photos' and '/photos/' become
        // the key 'photos/'.
        parsedPath = if (!parsedPath.endsWith("/")) "$parsedPath/" else parsedPath
        // Stable snapshot of the key for the launched coroutine.
        val finalPath = parsedPath
        coroutineScope.launch {
            try {
                val result =
                    withContext(networkDispatcher) { mAmazonS3Client.putObject(mBucket.name, finalPath, "") }
                // An empty message reports success to the listener; a null result or any exception
                // reports text instead.
                result?.let {
                    sftpActionsListener.onMkDirRequestFinished("")
                } ?: sftpActionsListener.onMkDirRequestFinished("Error during directory creation")
            } catch (e: Exception) {
                sftpActionsListener.onMkDirRequestFinished(e.message)
            }
        }
    }

    /**
     * Turns the cached children of the requested folder into FileSystemEntry rows appended to the
     * caller's list, then sorts and reports the list. Each row's description holds the storage
     * class ('-' for folders and for nodes without a summary), a child count, two '-'
     * placeholders, the node size and a date.
     */
    override fun parseS3Finished(
        sortType: SortType,
        fileSystemEntries: MutableList<FileSystemEntry>,
        path: String,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        var parsedPath = path
        while (parsedPath.startsWith("/")) {
            parsedPath = parsedPath.substring(1)
        }
        // The root is looked up with the empty key, and any other folder with a trailing slash:
        // 'docs' becomes 'docs/'.
        val parsedDirPath: String = if (TextUtils.isEmpty(parsedPath)) parsedPath else "$parsedPath/"
        val node = objectCache.root().child(parsedDirPath)

        // An unknown folder adds no rows, but the list is still sorted and onLsRequestFinished
        // still runs.
        if (node != null) {
            for (child in node.children()) {

                val info = StringBuilder()
                val item = child.summary()

                if (item != null && !child.isFolder) {
                    // Spaces become underscores before lower-casing, so 'STANDARD' gives
                    // 'standard'.
                    item.storageClass.replace(" ", "_").toLowerCase(Locale.ENGLISH).let { info.append(it) }

                } else {
                    info.append('-')
                }

                var dirLength: Int =
                    child.children().size // if 0, then it's either an empty folder or a simple file

                if (dirLength == 0 && !child.isFolder)
                    dirLength++ // if it's a simple file, we still need to print it as a file with size 1 block

                info.append(' ').append(dirLength).append(' ').append(' ').append('-').append(' ')
                    .append(' ').append('-').append(' ').append(' ').append(' ').append(child.size())

                // The object's own lastModified wins. Nodes without a summary fall back to the
                // node's date, and '? ? ?' keeps the column count the same when neither exists.
                if (null != item) {
                    info.append(' ').append(' ').append(
                        dateFormat.format(
                            item.lastModified
                        )
                    )
                } else {
                    val date = child.date()
                    if (null == date) {
                        info.append(' ').append(' ').append("? ? ?")
                    } else {
                        info.append(' ').append(' ').append(dateFormat.format(date))
                    }
                }
                // The entry size comes from the summary, so a node without one is listed with size
                // 0, while its description shows child.size().
                val newEntry = FileSystemEntry(
                    child.name(),
                    info.toString(),
                    child.summary()?.size ?: 0,
                    child.isFolder,
                    0
                )
                fileSystemEntries.add(newEntry)
            }
        }
        // Sorting receives currentPath, not the listed path, so it uses whatever changePath() last
        // stored.
        SftpSessionChannelHelper.sortEntries(fileSystemEntries, currentPath, sortType)
        sftpActionsListener.onLsRequestFinished(fileSystemEntries, "")
    }

    override fun prepareListFilesForUpload(
        path: String,
        fileSystemEntries: List<FileSystemEntry>
    ): MutableList<FileSystemEntry> {
        return SftpSessionChannelHelper.prepareUploadList(path, fileSystemEntries)
    }

    override fun prepareListForDeleteAndGet(
        isDeleteMode: Boolean,
        isGetMode: Boolean,
        absPath: String,
        initialFileSystemEntries: List<FileSystemEntry>,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        // Expands the selection recursively via scanFolders. The flattened list, starting entries
        // first, goes to the listener with the mode flags and absPath unchanged.
        val collectedFileSystemEntries: MutableList<FileSystemEntry> = ArrayList()
        scanFolders(
            collectedFileSystemEntries, initialFileSystemEntries,
            object : ScanFolderCallback {
                override fun scanFinished() {
                    sftpActionsListener.onFilesListPrepared(
                        isDeleteMode,
                        isGetMode,
                        absPath,
                        collectedFileSystemEntries
                    )
                }
            })
    }

    override fun remove(
        path: String,
        isDirectory: Boolean,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        coroutineScope.launch {
            var s3Path = path
            while (s3Path.startsWith("/")) {
                s3Path = s3Path.substring(1)
            }
            // A directory is its marker key with a trailing slash, so 'docs' deletes 'docs/'.
            // deleteObject removes that single key; objects under the prefix are not touched by
            // this call.
            if (isDirectory && !s3Path.endsWith("/")) {
                s3Path = "$s3Path/"
            }
            try {
                withContext(networkDispatcher) { mAmazonS3Client.deleteObject(mBucket.name, s3Path) }
                if (isDirectory) {
                    // Success is signalled with empty strings, and the companion's no-op click
                    // listeners mark success or failure.
                    sftpActionsListener.onRmDirRequestFinished("", "", DirRemovedClickListener)
                } else {
                    sftpActionsListener.onRmRequestFinished("", "")
                }
            } catch (re: RuntimeException) {

                // Only RuntimeException is caught. The AWS SDK's client and service exceptions
                // derive from it, so S3 failures reach the listener with their message.
                if (isDirectory) {
                    sftpActionsListener.onRmDirRequestFinished(re.localizedMessage, "", DirRemoveFailedClickListener)
                } else {
                    sftpActionsListener.onRmRequestFinished(re.localizedMessage, "")
                }
            }
        }

    }

    override fun rename(
        path: String,
        newPath: String,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        // S3 has no rename, so this copies the object to the new key and then deletes the old key,
        // both in the same bucket. Leading slashes are stripped inside the coroutine before either
        // request.
        var srcPath = path
        var dstPath = newPath
        coroutineScope.launch {
            while (srcPath.startsWith("/")) {
                srcPath = srcPath.substring(1)
            }
            while (dstPath.startsWith("/")) {
                dstPath = dstPath.substring(1)
            }
            val copyResult: CopyObjectResult? = try {
                withContext(networkDispatcher) {
                    mAmazonS3Client.copyObject(mBucket.name, srcPath, mBucket.name, dstPath)
                }
            } catch (s3e: AmazonS3Exception) {
                // A missing source key gets its own message, other S3 errors a generic one. Either
                // way the listener is told here, and the null result stops the delete step.
                if (TextUtils.equals("NoSuchKey", s3e.errorCode)) {
                    sftpActionsListener.onRenameRequestFinished("Sorry, this operation does't support")
                } else {
                    sftpActionsListener.onRenameRequestFinished("Error during rename")
                }
                null
            }

            copyResult?.let { cpObjResult ->  //copy object succeeded and it will follow removal of old object

                try {
                    // Runs only after a successful copy. If this delete fails, the object exists
                    // under both keys and the exception message is reported.
                    withContext(networkDispatcher) { mAmazonS3Client.deleteObject(mBucket.name, srcPath) }
                    sftpActionsListener.onRenameRequestFinished("")
                } catch (e: Exception) {
                    sftpActionsListener.onRenameRequestFinished(e.message)
                }
            } ?: return@launch // copy object operation was not succeeded -> return

        }
    }

    override fun requestHomePath(sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        // Every bucket session starts at the root, which stands for the empty key prefix.
        sftpActionsListener.onGetHomePathRequestFinished("/")
    }

    override fun transferDirectory(
        direction: Int,
        overwrite: Boolean,
        path: String,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        // The slash is appended first and leading slashes are stripped after, so '/a/b' becomes
        // the marker key 'a/b/'.
        var pathParsed: String = if (!path.endsWith("/")) {
            "$path/"
        } else {
            path
        }
        while (pathParsed.startsWith("/")) {
            pathParsed = pathParsed.substring(1)
        }
        val pathS3 = pathParsed
        coroutineScope.launch {
            try {
                withContext(networkDispatcher) { mAmazonS3Client.putObject(mBucket.name, pathS3, "") }
                // The listener gets back the same direction and overwrite flag this call received.
                sftpActionsListener.onFileTransferred(direction, overwrite)
            } catch (re: RuntimeException) {
                sftpActionsListener.onError(0)
            }
        }
    }

    override fun transferFile(
        direction: Int,
        absoluteSourcePath: String,
        sourcePath: String,
        destinationPath: String,
        overwrite: Boolean,
        isDirectory: Boolean,
        srcManager: SftpManager?,
        dstManager: SftpManager?,
        sftpProgressMonitor: SftpProgressMonitor,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        var i = direction
        // The direction code is recomputed from the two managers; after this the incoming value
        // only survives in i until it is overwritten below.
        val correctedDirection = correctTransferringDirection(srcManager, dstManager, i)

        if (isDirectory) { // directories are created at the destination instead of being copied
            when (correctedDirection) {
                // These codes delegate folder creation to the destination manager's own session.
                // With no dstManager, nothing happens and no listener call is made.
                0, 1, 5, 6, 7, 8 -> {
                    dstManager?.let {
                        val newPath = String.format("", it.fileSystemSession.currentPath, sourcePath)
                        it.fileSystemSession.transferDirectory(
                            correctedDirection,
                            overwrite, newPath, sftpActionsListener
                        )
                    }
                }
                2, 3, 4 -> {
                    // These codes create a local directory with File.mkdir(), which creates only
                    // the last path element, then report the transfer as done.
                    val file = File(destinationPath)
                    file.mkdir()
                    sftpActionsListener.onFileTransferred(correctedDirection, overwrite)
                }
            }
        } else {
            // Files go through SftpFileTransfer with the corrected code, this client and this
            // bucket.
            i = correctedDirection
            val transfer = SftpFileTransfer(
                i, absoluteSourcePath,
                sourcePath,
                destinationPath,
                overwrite,
                srcManager,
                dstManager,
                sftpProgressMonitor,
                sftpActionsListener,
                mAmazonS3Client,
                mBucket
            )
            transfer.startTransfer()
        }
    }

    override fun cancelTransferring() {}
    override fun changeMode(path: String, mode: Int, sftpActionsListener: OnLibTermiusSftpSessionActionListener) {}
    override fun dispose() {}
    override fun getFileReader(path: String, writeCallback: IReadFileCallback): IFileStreamController? {
        return null
    }

    override fun getFileWriter(path: String, mode: Int, writeCallback: IWriteFileCallback): IFileStreamController? {
        return null
    }

    override fun isConnected(): Boolean {
        return true
    }


    /**
     * Normalises the requested path, stores it as currentPath, resets the list counter and reports
     * the resulting path.
     */
    override fun changePath(path: String, sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        var parsedPath = path
        //get rid of all leading slashes
        while (parsedPath.startsWith("/")) {
            parsedPath = parsedPath.substring(1)
        }
        val originalPath = "$parsedPath"
        var absolutePath = originalPath
        //check originalPath on having of '..' substructure
        if (absolutePath.contains("..")) {
            val currentPaths = originalPath.split("/").toTypedArray()
            if (currentPaths.isNotEmpty()) {
                absolutePath = ""
                val size = currentPaths.size - 2
                for (i in 0 until size) {
                    if (!TextUtils.isEmpty(currentPaths[i])) {
                        absolutePath += currentPaths[i]
                        if (i != currentPaths.size - 3) {
                            absolutePath += "/"
                        }
                    }
                }
            }
        }
        // The stored path has no leading slash; listFolderContents trims slashes from it again
        // before building keys.
        currentPath = absolutePath
        listRequestCount = 0
        sftpActionsListener.onGetPathRequestFinished(absolutePath)
    }

    override fun changeStorageClass(
        absPath: String,
        storageClass: StorageClass,
        callback: StorageClassController.StorageClassCallback
    ) {

        // launched on the main scope, the S3 call itself runs on the network dispatcher
        coroutineScope.launch {
            var parsedPath = absPath
            while (parsedPath.startsWith("/")) {
                parsedPath = parsedPath.substring(1)
            }
            // The cached node is looked up only to fail fast when the key is unknown from the last
            // listing; in that case no request is sent.
            val node = objectCache.root().child(parsedPath) ?: return@launch callback.onStorageClassFailed()

            try {
                // Applies the new class on the server. On any failure, onStorageClassFailed() runs
                // and the success call is skipped.
                withContext(networkDispatcher) {
                    mAmazonS3Client.changeObjectStorageClass(
                        mBucket.name,
                        parsedPath,
                        storageClass
                    )
                }
            } catch (e: Exception) {
                callback.onStorageClassFailed()
                return@launch // operation not complete
            }

            // back on primary (UI) thread if everything runs as expected
            try {
                // The success callback reports the requested class, not one read back from S3, and
                // anything it throws is swallowed.
                callback.onStorageClassFetched(storageClass)
            } catch (e: Exception) {}

        }
    }


    /**
     * Build an objectCache of lists and their children using
     * given client/bucket pair and process the listing
     * according to given parameters, finally invoking the callback
     */
    private fun fullRefreshList(
        callback: S3ParseCallback,
        sortType: SortType,
        fileSystemEntries: List<FileSystemEntry>,
        path: String,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {

        // Lists the entire bucket, not just the path. The first page comes from listObjects, and
        // listNextBatchOfObjects follows while the result is truncated, each page on the network
        // thread. The summaries then go to populateCache on the main thread. Any exception,
        // including a failed page, reports onError(-1) and leaves the previous cache in place.
        coroutineScope.launch {
            try {
                var listingResults = withContext(networkDispatcher) { mAmazonS3Client.listObjects(mBucket.name) }
                val universalList = ArrayList<S3ObjectSummary>(listingResults.objectSummaries)
                while (listingResults.isTruncated) {
                    listingResults = withContext(networkDispatcher) { mAmazonS3Client.listNextBatchOfObjects(listingResults) }
                    universalList.addAll(listingResults.objectSummaries)
                }
                populateCache(universalList, callback, sortType, fileSystemEntries, path, sftpActionsListener)
            } catch (e: Exception) {
                sftpActionsListener.onError(-1)
            }
        }
    }

    /**
     * @param fileSystemEntry FileSystemEntry folder
     * @param callback internal callback receiving the listed contents of the folder
     */
    private fun listFolderContents(
        fileSystemEntry: FileSystemEntry,
        callback: LsCallback
    ) {
        // Builds child entries from the cache only, with no network request. An unknown folder
        // yields an empty list and lsFinishedSuccess is still called, so the scanFolders counter
        // advances.
        val fileSystemEntries: MutableList<FileSystemEntry> = ArrayList()
        // The key is currentPath without surrounding slashes, plus the entry name and a trailing
        // separator: currentPath 'docs' and entry 'img' give 'docs/img/'. File.separator is '/' on
        // Android.
        val node: CacheNode? =
            objectCache.root().child(currentPath.trim('/') + "/" + fileSystemEntry.name + File.separator)
        if (node != null) {
            node.children().forEachIndexed { _, entry ->
                fileSystemEntries.add(
                    FileSystemEntry(
                        fileSystemEntry.name + "/" + entry.name(),
                        describeEntry(entry),
                        entry.size(),
                        entry.isFolder, 0
                    )
                )
            }
        }
        callback.lsFinishedSuccess(fileSystemEntries)
    }

    private fun describeEntry(entry: CacheNode): String {
        // Builds the same ls-like description that parseS3Finished builds inline: storage class or
        // '-', child count (1 for a plain file), two '-' placeholders, size, and a date or '? ?
        // ?'.
        val longNameBuilder = StringBuilder()
        val item = entry.summary()
        if (null != item && !entry.isFolder) {
            longNameBuilder.append(item.storageClass.replace(" ", "_").lowercase(Locale.ENGLISH))
        } else {
            longNameBuilder.append('-')
        }
        val dirLength: Int = entry.children().size // if 0, then it's either an empty folder
            .let { if (it == 0 && !entry.isFolder) it + 1 else it } // if it's a simple file, we still need to print it as a file with size 1 block
        longNameBuilder.append(' ').append(dirLength).append(' ').append(' ')
            .append('-').append(' ').append(' ').append('-').append(' ').append(' ').append(' ')
            .append(entry.size())
        if (null != item) {
            longNameBuilder.append(' ').append(' ').append(dateFormat.format(item.lastModified))
        } else {
            val date = entry.date()
            if (null == date) {
                longNameBuilder.append(' ').append(' ').append("? ? ?")
            } else {
                longNameBuilder.append(' ').append(' ').append(dateFormat.format(date))
            }
        }
        return longNameBuilder.toString()
    }

    /**
     * No-op click handlers passed along with directory removal results, one for success and one
     * for failure.
     */
    companion object {
        private object DirRemovedClickListener : View.OnClickListener {
            override fun onClick(view: View) {
            }
        }

        private object DirRemoveFailedClickListener : View.OnClickListener {
            override fun onClick(view: View) {
            }
        }
    }
}
