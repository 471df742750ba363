package net.prilavia.patch.runelite

import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.ZipInputStream
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.Opcodes
import org.objectweb.asm.tree.AbstractInsnNode
import org.objectweb.asm.tree.ClassNode
import org.objectweb.asm.tree.FieldInsnNode
import org.objectweb.asm.tree.InsnList
import org.objectweb.asm.tree.InsnNode
import org.objectweb.asm.tree.IntInsnNode
import org.objectweb.asm.tree.InvokeDynamicInsnNode
import org.objectweb.asm.tree.LdcInsnNode
import org.objectweb.asm.tree.MethodInsnNode
import org.objectweb.asm.tree.VarInsnNode
import org.slf4j.LoggerFactory

/**
 * Bytecode patches applied to the RuneLite client classes.
 */
public object GunerPatches {
    /**
     * Moves the world switch button off the screen: every `sipush 463` whose value goes
     * straight into a local is changed to -2000.
     *
     * @return Number of instruction patches done; 0 means the button was not found and
     * stays visible.
     */
    public fun hideWorldButton(zip: InMemoryZip): Int {
        var patched = 0
        val worldButtonNeedle = byteArrayOf(
            0x11, 0x01, 0xCF.toByte(),     // sipush 463
        )
        for (name in zip.keys.toList()) {
            if (!name.endsWith(".class")) continue
            val bytes = zip[name] ?: continue
            if (indexOf(bytes, worldButtonNeedle) < 0) continue // cheap scan, parse only candidates
            val cls = ClassNode().also { ClassReader(bytes).accept(it, 0) }
            var hit = 0
            for (m in cls.methods) {
                for (insn in m.instructions.toArray()) {
                    if (insn !is IntInsnNode || insn.opcode != Opcodes.SIPUSH || insn.operand != WORLD_BUTTON_Y) continue
                    var after: AbstractInsnNode? = insn.next
                    while (after != null && after.opcode == -1) after = after.next // labels, frames
                    if (after?.opcode != Opcodes.ISTORE) continue
                    insn.operand = HIDDEN_Y
                    hit++
                }
            }
            if (hit > 0) {
                zip[name] = ClassWriter(0).also { cls.accept(it) }.toByteArray() // copy frames, do not recompute
                logger.info("Hid world switch button: $hit place(s) in $name")
                patched += hit
            }
        }
        if (patched == 0) {
            logger.warn("World switch button not found; it stays visible.")
        }
        return patched
    }

    /**
     * Records where the client keeps its login index: the first static int field read by
     * getLoginIndex and the first int constant in it as the multiplier (1 when there is
     * none). Both are written to login.properties in [PLUGIN_DIR], so the login plugin can
     * get past the welcome screen. When they cannot be found nothing is written and the
     * welcome screen stays.
     */
    public fun writeLoginIndexInfo(zip: InMemoryZip) {
        val clientBytes = zip["client.class"] ?: run {
            logger.warn("client.class not found; welcome screen stays.")
            return
        }
        val cls = ClassNode().also { ClassReader(clientBytes).accept(it, 0) }
        val getLoginIndex = cls.methods.firstOrNull { it.name == "getLoginIndex" && it.desc == "()I" }
        if (getLoginIndex == null) {
            logger.warn("getLoginIndex not found; welcome screen stays.")
            return
        }
        val field = getLoginIndex.instructions.toArray()
            .filterIsInstance<FieldInsnNode>()
            .firstOrNull { it.opcode == Opcodes.GETSTATIC && it.desc == "I" }
        val multiplier = getLoginIndex.instructions.toArray()
            .filterIsInstance<LdcInsnNode>()
            .firstOrNull { it.cst is Int }
            ?.cst as? Int
        if (field == null) {
            logger.warn("Login index field not found; welcome screen stays.")
            return
        }
        val properties = buildString {
            append("owner=").append(field.owner.replace('/', '.')).append('\n')
            append("field=").append(field.name).append('\n')
            append("multiplier=").append(multiplier ?: 1).append('\n')
        }
        zip[PLUGIN_DIR + "login.properties"] = properties.toByteArray(Charsets.ISO_8859_1)
        logger.info("Login index is ${field.owner}.${field.name} * ${multiplier ?: 1}")
    }

    /**
     * Adds the Guner client add-on classes.
     *
     * They are downloaded from [ADDONS_URL]; the jar bundled in the resources is only a
     * fallback for when the download fails.
     */
    public fun addLoginPlugin(zip: InMemoryZip) {
        val jar = download(ADDONS_URL)
            ?: javaClass.getResourceAsStream("/guner/guner-client.bin")?.use { it.readAllBytes() }
            ?: error("Guner client add-ons unavailable")
        var added = 0
        ZipInputStream(ByteArrayInputStream(jar)).use { zin ->
            while (true) {
                val entry = zin.nextEntry ?: break
                if (!entry.isDirectory && entry.name.endsWith(".class")) {
                    zip[entry.name] = zin.readAllBytes()
                    added++
                }
            }
        }
        check(added > 0) { "Guner client add-ons jar is empty" }
        logger.info("Added $added Guner client add-on classes")
    }

    private val logger = LoggerFactory.getLogger(GunerPatches::class.java)

    private const val WORLD_BUTTON_Y = 463

    private const val HIDDEN_Y = -2000

    /** Directory in the client jar that login.properties is written to. */
    public const val PLUGIN_DIR: String = "net/runelite/client/plugins/gunerlogin/"

    public const val ADDONS_URL: String = "https://play.gameserver.example/client/guner-client.jar"

    /**
     * Latest add-ons jar from the web, or null when it cannot be fetched so
     * the caller falls back to the bundled copy. Connect and read timeouts keep
     * a stalled download from hanging.
     */
    private fun download(url: String): ByteArray? =
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 4_000
            connection.readTimeout = 8_000
            if (connection.responseCode != 200) return null
            connection.inputStream.use { it.readAllBytes() }
        } catch (e: Exception) {
            logger.warn("Could not download client add-ons ($url), using the bundled copy: ${e.message}")
            null
        }

    /**
     * Makes PluginManager.loadPlugins ask GunerPluginFilter.skip instead of
     * PluginDescriptor.developerPlugin, so only plugins on the allowlist are loaded.
     */
    public fun restrictPlugins(zip: InMemoryZip) {
        val path = "net/runelite/client/plugins/PluginManager.class"
        val cls = readClass(zip, path)
        val loadPlugins = cls.methods.single { it.name == "loadPlugins" }
        var patched = 0
        for (insn in loadPlugins.instructions.toArray()) {
            if (insn !is MethodInsnNode ||
                insn.owner != "net/runelite/client/plugins/PluginDescriptor" ||
                insn.name != "developerPlugin" ||
                insn.desc != "()Z"
            ) {
                continue
            }
            loadPlugins.instructions.set(
                insn,
                MethodInsnNode(
                    Opcodes.INVOKESTATIC,
                    "net/runelite/client/guner/GunerPluginFilter",
                    "skip",
                    "(Lnet/runelite/client/plugins/PluginDescriptor;)Z",
                    false,
                ),
            )
            patched++
        }
        check(patched == 1) { "PluginManager.loadPlugins: expected 1 developerPlugin check, found $patched" }
        writeClass(zip, path, cls)
        logger.info("Plugins limited to the allowlist")
    }

    public fun removePluginHubTab(zip: InMemoryZip) {
        val path = "net/runelite/client/plugins/config/TopLevelConfigPanel.class"
        val cls = readClass(zip, path)
        val constructor = cls.methods.single { it.name == "<init>" }
        val tab = constructor.instructions.toArray()
            .filterIsInstance<LdcInsnNode>()
            .single { it.cst == "plugin_hub_icon.png" }
        var addTab = tab.next
        while (addTab != null && (addTab !is MethodInsnNode || addTab.name != "addTab")) {
            addTab = addTab.next
        }
        checkNotNull(addTab) { "Plugin Hub addTab call not found" }
        // Instead of the addTab call: drop its receiver and three arguments, leave null as its result.
        val replacement = InsnList()
        repeat(4) { replacement.add(InsnNode(Opcodes.POP)) }
        replacement.add(InsnNode(Opcodes.ACONST_NULL))
        constructor.instructions.insertBefore(addTab, replacement)
        constructor.instructions.remove(addTab)
        writeClass(zip, path, cls)
        logger.info("Plugin Hub tab removed")
    }

    /**
     * Hides the value figures in the loot tracker.
     */
    public fun hideLootValues(zip: InMemoryZip) {
        val pkg = "net/runelite/client/plugins/loottracker/"
        check(zip.containsKey(pkg + "GunerLootText.class")) { "GunerLootText missing from the client add-ons" }

        val boxPath = pkg + "LootTrackerBox.class"
        val box = readClass(zip, boxPath)
        hideLabelInConstructors(box, "priceLabel")

        // The subtitle label's tooltip is set to null instead.
        var hidden = 0
        for (m in box.methods) {
            for (insn in m.instructions.toArray()) {
                if (insn !is MethodInsnNode || insn.name != "setToolTipText") continue
                var load: AbstractInsnNode? = insn.previous
                while (load != null && (load !is FieldInsnNode || load.opcode != Opcodes.GETFIELD || load.desc != "Ljavax/swing/JLabel;")) {
                    load = load.previous
                }
                if (load is FieldInsnNode && load.name == "subTitleLabel") {
                    m.instructions.insertBefore(
                        insn,
                        InsnList().apply {
                            add(InsnNode(Opcodes.POP)) // the tip
                            add(InsnNode(Opcodes.ACONST_NULL)) // ... gone
                        },
                    )
                    hidden++
                }
            }
        }

        // Header text: the first lconst_1 after getKills becomes lconst_0, and the
        // concat recipe with its one long argument becomes the kills text.
        val rebuild = box.methods.single { it.name == "rebuild" && it.desc == "()V" }
        for (insn in rebuild.instructions.toArray()) {
            if (insn is MethodInsnNode && insn.name == "getKills") {
                val one = generateSequence(insn.next) { it.next }.firstOrNull { it.opcode == Opcodes.LCONST_1 }
                if (one != null) rebuild.instructions.set(one, InsnNode(Opcodes.LCONST_0))
            }
            if (insn is InvokeDynamicInsnNode && insn.desc == "(J)Ljava/lang/String;") {
                if (insn.bsmArgs.isNotEmpty()) insn.bsmArgs[0] = "Kills: \u0001"
            }
        }

        // The item tooltips come from GunerLootText.tooltip instead.
        val buildToolTip = box.methods.single { it.name == "buildToolTip" }
        buildToolTip.instructions.clear()
        buildToolTip.tryCatchBlocks.clear()
        buildToolTip.localVariables?.clear()
        buildToolTip.instructions.add(VarInsnNode(Opcodes.ALOAD, 0))
        buildToolTip.instructions.add(MethodInsnNode(Opcodes.INVOKESTATIC, pkg + "GunerLootText", "tooltip", buildToolTip.desc, false))
        buildToolTip.instructions.add(InsnNode(Opcodes.ARETURN))

        writeClass(zip, boxPath, box)

        val panelPath = pkg + "LootTrackerPanel.class"
        val panel = readClass(zip, panelPath)
        hideLabelInConstructors(panel, "overallGpLabel")
        // Every constructor ends by calling changeGrouping(true).
        for (c in panel.methods.filter { it.name == "<init>" }) {
            for (insn in c.instructions.toArray()) {
                if (insn.opcode != Opcodes.RETURN) continue
                c.instructions.insertBefore(
                    insn,
                    InsnList().apply {
                        add(VarInsnNode(Opcodes.ALOAD, 0))
                        add(InsnNode(Opcodes.ICONST_1))
                        add(MethodInsnNode(Opcodes.INVOKESPECIAL, panel.name, "changeGrouping", "(Z)V", false))
                    },
                )
            }
        }
        writeClass(zip, panelPath, panel)

        val cfgPath = pkg + "LootTrackerConfig.class"
        val cfg = readClass(zip, cfgPath)
        val hide = setOf("priceType", "showPriceType", "npcKillChatMessage", "pvpKillChatMessage", "showRaidsLootValue")
        for (m in cfg.methods) {
            if (m.name !in hide) continue
            val ann = m.visibleAnnotations?.firstOrNull { it.desc == "Lnet/runelite/client/config/ConfigItem;" } ?: continue
            if (ann.values == null) ann.values = mutableListOf()
            val values = ann.values
            val i = values.indexOf("hidden")
            if (i >= 0) {
                values[i + 1] = true
            } else {
                values.add("hidden")
                values.add(true)
            }
            // This option's default is turned off as well.
            if (m.name == "showRaidsLootValue") {
                for (insn in m.instructions.toArray()) {
                    if (insn.opcode == Opcodes.ICONST_1) m.instructions.set(insn, InsnNode(Opcodes.ICONST_0))
                }
            }
        }
        writeClass(zip, cfgPath, cfg)

        logger.info("Loot Tracker values hidden (average tooltips cleared: $hidden)")
    }

    /**
     * Hides the JLabel [field] at the end of every constructor of [cn].
     */
    private fun hideLabelInConstructors(cn: ClassNode, field: String) {
        var inserted = 0
        for (c in cn.methods.filter { it.name == "<init>" }) {
            for (insn in c.instructions.toArray()) {
                if (insn.opcode != Opcodes.RETURN) continue
                c.instructions.insertBefore(
                    insn,
                    InsnList().apply {
                        add(VarInsnNode(Opcodes.ALOAD, 0))
                        add(FieldInsnNode(Opcodes.GETFIELD, cn.name, field, "Ljavax/swing/JLabel;"))
                        add(InsnNode(Opcodes.ICONST_0))
                        add(MethodInsnNode(Opcodes.INVOKEVIRTUAL, "javax/swing/JLabel", "setVisible", "(Z)V", false))
                    },
                )
                inserted++
            }
        }
        check(inserted > 0) { "${cn.name}: no constructor to hide $field in" }
    }

    private fun readClass(zip: InMemoryZip, path: String): ClassNode {
        val bytes = zip[path] ?: error("$path not found")
        return ClassNode().also { ClassReader(bytes).accept(it, 0) }
    }

    private fun writeClass(zip: InMemoryZip, path: String, cn: ClassNode) {
        zip[path] = ClassWriter(ClassWriter.COMPUTE_MAXS).also { cn.accept(it) }.toByteArray()
    }

    private fun indexOf(hay: ByteArray, needle: ByteArray): Int {
        outer@ for (i in 0..(hay.size - needle.size)) {
            for (j in needle.indices) if (hay[i + j] != needle[j]) continue@outer
            return i
        }
        return -1
    }
}
