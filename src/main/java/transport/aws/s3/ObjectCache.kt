package transport.aws.s3

import com.amazonaws.services.s3.model.S3ObjectSummary
import java.util.Date

/**
 * A bucket's keys as a tree of folders, as a file system shows them: each key split on "/",
 * every part but the last a folder, and the last one too where the key ends with "/".
 */
class ObjectCache {
    private val root = CacheNode("", true)

    fun root(): CacheNode = root

    fun isPopulated(): Boolean = root.children().isNotEmpty()

    fun insert(key: String, summary: S3ObjectSummary) {
        val names = key.split("/").filter { it.isNotEmpty() }
        var node = root
        names.forEachIndexed { i, name -> node = node.childNamed(name, i < names.size - 1 || key.endsWith("/")) }
        node.item = summary
    }
}

/** A folder or an object of the cache; a folder has a summary only where its own key ("name/") exists. */
class CacheNode(private val name: String, val isFolder: Boolean) {
    internal var item: S3ObjectSummary? = null
    private val children = sortedMapOf<String, CacheNode>()

    fun name(): String = name

    fun summary(): S3ObjectSummary? = item

    fun children(): List<CacheNode> = children.values.toList()

    fun size(): Long = item?.size ?: 0

    // The newest change of anything below
    fun date(): Date? = children.values.mapNotNull { listOfNotNull(it.item?.lastModified, it.date()).maxOrNull() }.maxOrNull()

    // The node at the path below this one ("" is this one), or null
    fun child(path: String): CacheNode? =
        path.split("/").filter { it.isNotEmpty() }.fold(this as CacheNode?) { node, part -> node?.children?.get(part) }

    internal fun childNamed(name: String, folder: Boolean): CacheNode = children.getOrPut(name) { CacheNode(name, folder) }
}
