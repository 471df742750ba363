package net.prilavia.patch.runelite

import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/**
 * A jar held in memory: entry name to bytes, in the jar's order; entries put under a new name
 * come last.
 */
public class InMemoryZip private constructor(
    private val content: LinkedHashMap<String, ByteArray>,
) : MutableMap<String, ByteArray> by content {
    /**
     * Writes every entry, in order, to [file].
     */
    public fun write(file: Path) {
        ZipOutputStream(Files.newOutputStream(file)).use { out ->
            for ((name, bytes) in content) {
                out.putNextEntry(ZipEntry(name))
                out.write(bytes)
                out.closeEntry()
            }
        }
    }

    public companion object {
        /**
         * Reads every entry of [file], manifest and directories included.
         */
        @JvmStatic
        public fun read(file: Path): InMemoryZip {
            val content = LinkedHashMap<String, ByteArray>()
            ZipInputStream(Files.newInputStream(file)).use { zin ->
                while (true) {
                    val entry = zin.nextEntry ?: break
                    content[entry.name] = zin.readAllBytes()
                }
            }
            return InMemoryZip(content)
        }
    }
}
