/*
 * Turns a SnapshotData bundle of nine entity lists into one JSONObject and back, with one JSON
 * array per list under a fixed key. Encoding calls a per-entity builder, and every nullable field
 * is left out of the JSON when it is null. Decoding reads each array through objects(), parses
 * each element with the matching parseX function, then removes duplicates. Absent fields fall back
 * to defaults on the way in, so a partial or older payload still yields complete entities. Nothing
 * is kept between calls.
 */
package com.melretor.cnccontrol.data.remote

import com.melretor.cnccontrol.data.local.MachineEntity
import com.melretor.cnccontrol.data.local.PartEntity
import com.melretor.cnccontrol.data.local.PartOperationEntity
import com.melretor.cnccontrol.data.local.SetupEntity
import com.melretor.cnccontrol.data.local.ShiftEntity
import com.melretor.cnccontrol.data.local.ToolEntity
import com.melretor.cnccontrol.data.local.ToolWearEntity
import com.melretor.cnccontrol.data.local.UserEntity
import com.melretor.cnccontrol.data.local.WorkEntity

import org.json.JSONArray
import org.json.JSONObject

/**
 * Преобразование [SnapshotData] <-> [JSONObject]. Каждая запись кодируется
 * через явные примитивы.
 */
object SnapshotCodec {

    /**
     * Arrays keep the order of the source lists. Every nullable field is written only when it is
     * non-null, so decode sees an absent key rather than an explicit JSON null.
     */
    fun encode(data: SnapshotData): JSONObject = JSONObject().apply {
        // Written on every encode but never read back by decode, which parses any root the same
        // way.
        put("version", 1)
        put("users", JSONArray().apply { data.users.forEach { put(userJson(it)) } })
        put("machines", JSONArray().apply { data.machines.forEach { put(machineJson(it)) } })
        put("parts", JSONArray().apply { data.parts.forEach { put(partJson(it)) } })
        put("partOperations", JSONArray().apply { data.partOperations.forEach { put(operationJson(it)) } })
        put("tools", JSONArray().apply { data.tools.forEach { put(toolJson(it)) } })
        put("shifts", JSONArray().apply { data.shifts.forEach { put(shiftJson(it)) } })
        put("setups", JSONArray().apply { data.setups.forEach { put(setupJson(it)) } })
        put("works", JSONArray().apply { data.works.forEach { put(workJson(it)) } })
        put("toolWear", JSONArray().apply { data.toolWear.forEach { put(toolWearJson(it)) } })
    }

    /**
     * A missing array becomes an empty list, and non-object elements are skipped. Every list
     * except partOperations keeps the last record for a repeated id. Operations are matched on
     * partId plus name and keep the first record, so two rows with different ids but the same part
     * and name collapse into one.
     */
    fun decode(root: JSONObject): SnapshotData = SnapshotData(
        users = root.optJSONArray("users").objects().map(::parseUser).dedupe { it.id },
        machines = root.optJSONArray("machines").objects().map(::parseMachine).dedupe { it.id },
        parts = root.optJSONArray("parts").objects().map(::parsePart).dedupe { it.id },
        partOperations = root.optJSONArray("partOperations").objects().map(::parseOperation)
            .dedupeBy { "${it.partId}|${it.name}" },
        tools = root.optJSONArray("tools").objects().map(::parseTool).dedupe { it.id },
        shifts = root.optJSONArray("shifts").objects().map(::parseShift).dedupe { it.id },
        setups = root.optJSONArray("setups").objects().map(::parseSetup).dedupe { it.id },
        works = root.optJSONArray("works").objects().map(::parseWork).dedupe { it.id },
        toolWear = root.optJSONArray("toolWear").objects().map(::parseToolWear).dedupe { it.id },
    )

    // ---- encode ----

    private fun userJson(u: UserEntity) = JSONObject().apply {
        put("id", u.id)
        put("fullName", u.fullName)
        put("role", u.role)
        put("badgeCode", u.badgeCode)
        put("isActive", u.isActive)
        // The login fields are written only when set, and parseUser maps a missing or blank value
        // back to null.
        u.username?.let { put("username", it) }
        u.passwordSalt?.let { put("passwordSalt", it) }
        u.passwordHash?.let { put("passwordHash", it) }
        put("createdAt", u.createdAt)
        u.updatedAt?.let { put("updatedAt", it) }
    }

    /**
     * Only updatedAt is optional here, and it is omitted when null.
     */
    private fun machineJson(m: MachineEntity) = JSONObject().apply {
        put("id", m.id)
        put("name", m.name)
        put("badgeCode", m.badgeCode)
        put("isActive", m.isActive)
        m.updatedAt?.let { put("updatedAt", it) }
    }

    private fun partJson(p: PartEntity) = JSONObject().apply {
        put("id", p.id)
        put("name", p.name)
        put("badgeCode", p.badgeCode)
        put("standardSeconds", p.standardSeconds)
        put("isActive", p.isActive)
        p.updatedAt?.let { put("updatedAt", it) }
    }

    private fun operationJson(o: PartOperationEntity) = JSONObject().apply {
        put("id", o.id)
        put("partId", o.partId)
        put("name", o.name)
        put("standardSeconds", o.standardSeconds)
        // The value is stored as-is, and parseOperation reads it back with optString.
        put("toolIds", o.toolIds)
        put("sortOrder", o.sortOrder)
        o.updatedAt?.let { put("updatedAt", it) }
    }

    /**
     * createdAt is always written, so a decoded tool keeps its original timestamp instead of the
     * time of parsing.
     */
    private fun toolJson(t: ToolEntity) = JSONObject().apply {
        put("id", t.id)
        put("name", t.name)
        put("code", t.code)
        put("category", t.category)
        put("stockQuantity", t.stockQuantity)
        put("wornQuantity", t.wornQuantity)
        put("minQuantity", t.minQuantity)
        put("createdAt", t.createdAt)
        t.updatedAt?.let { put("updatedAt", it) }
    }

    /**
     * endTime stays absent for a shift that has not been closed, and parseShift turns that back
     * into null.
     */
    private fun shiftJson(s: ShiftEntity) = JSONObject().apply {
        put("id", s.id)
        put("userId", s.userId)
        put("startTime", s.startTime)
        s.endTime?.let { put("endTime", it) }
        s.coolantConcentration?.let { put("coolantConcentration", it) }
        s.oilLevel?.let { put("oilLevel", it) }
        s.comment?.let { put("comment", it) }
    }

    /**
     * Setups carry no updatedAt and have no optional fields.
     */
    private fun setupJson(s: SetupEntity) = JSONObject().apply {
        put("id", s.id)
        put("setupUserId", s.setupUserId)
        put("machineId", s.machineId)
        put("partId", s.partId)
        put("operationName", s.operationName)
        put("shiftId", s.shiftId)
        put("standardSeconds", s.standardSeconds)
        put("createdAt", s.createdAt)
    }

    private fun workJson(w: WorkEntity) = JSONObject().apply {
        put("id", w.id)
        put("operatorId", w.operatorId)
        put("machineId", w.machineId)
        put("partId", w.partId)
        put("operationName", w.operationName)
        put("shiftId", w.shiftId)
        put("startTime", w.startTime)
        w.endTime?.let { put("endTime", it) }
        // quantity is omitted when null, and parseWork checks for the key explicitly so an absent
        // value stays null instead of becoming 0.
        w.quantity?.let { put("quantity", it) }
    }

    /**
     * The comment is optional, and every other field is always written.
     */
    private fun toolWearJson(t: ToolWearEntity) = JSONObject().apply {
        put("id", t.id)
        put("toolId", t.toolId)
        put("quantity", t.quantity)
        put("userId", t.userId)
        put("shiftId", t.shiftId)
        t.comment?.let { put("comment", it) }
        put("createdAt", t.createdAt)
    }

    // ---- decode ----

    private fun parseUser(o: JSONObject) = UserEntity(
        id = o.optLong("id"),
        fullName = o.optString("fullName"),
        role = o.optString("role", "OPERATOR"),
        badgeCode = o.optString("badgeCode"),
        isActive = o.optBoolean("isActive", true),
        username = o.optString("username").takeIf { it.isNotBlank() },
        passwordSalt = o.optString("passwordSalt").takeIf { it.isNotBlank() },
        passwordHash = o.optString("passwordHash").takeIf { it.isNotBlank() },
        createdAt = o.optLong("createdAt", System.currentTimeMillis()),
        updatedAt = o.optLongOrNull("updatedAt"),
    )

    /**
     * A missing id becomes 0 through optLong, and a missing isActive defaults to true.
     */
    private fun parseMachine(o: JSONObject) = MachineEntity(
        id = o.optLong("id"),
        name = o.optString("name"),
        badgeCode = o.optString("badgeCode"),
        isActive = o.optBoolean("isActive", true),
        updatedAt = o.optLongOrNull("updatedAt"),
    )

    /**
     * A missing standardSeconds becomes 0.
     */
    private fun parsePart(o: JSONObject) = PartEntity(
        id = o.optLong("id"),
        name = o.optString("name"),
        badgeCode = o.optString("badgeCode"),
        standardSeconds = o.optInt("standardSeconds", 0),
        isActive = o.optBoolean("isActive", true),
        updatedAt = o.optLongOrNull("updatedAt"),
    )

    /**
     * toolIds falls back to an empty string when absent, and a missing sortOrder becomes 0.
     */
    private fun parseOperation(o: JSONObject) = PartOperationEntity(
        id = o.optLong("id"),
        partId = o.optLong("partId"),
        name = o.optString("name"),
        standardSeconds = o.optInt("standardSeconds", 0),
        toolIds = o.optString("toolIds"),
        sortOrder = o.optInt("sortOrder", 0),
        updatedAt = o.optLongOrNull("updatedAt"),
    )

    /**
     * Defaults apply only to absent keys: category "INSERT", minQuantity 10, and both quantities
     * 0. A missing createdAt takes the current clock time, so decoding the same payload twice can
     * give different values.
     */
    private fun parseTool(o: JSONObject) = ToolEntity(
        id = o.optLong("id"),
        name = o.optString("name"),
        code = o.optString("code"),
        category = o.optString("category", "INSERT"),
        stockQuantity = o.optInt("stockQuantity", 0),
        wornQuantity = o.optInt("wornQuantity", 0),
        minQuantity = o.optInt("minQuantity", 10),
        createdAt = o.optLong("createdAt", System.currentTimeMillis()),
        updatedAt = o.optLongOrNull("updatedAt"),
    )

    /**
     * The three text fields become null when missing or blank, so an encoded empty string comes
     * back as null.
     */
    private fun parseShift(o: JSONObject) = ShiftEntity(
        id = o.optLong("id"),
        userId = o.optLong("userId"),
        startTime = o.optLong("startTime"),
        endTime = o.optLongOrNull("endTime"),
        coolantConcentration = o.optString("coolantConcentration").takeIf { it.isNotBlank() },
        oilLevel = o.optString("oilLevel").takeIf { it.isNotBlank() },
        comment = o.optString("comment").takeIf { it.isNotBlank() },
    )

    /**
     * A missing createdAt is filled with the time of decoding.
     */
    private fun parseSetup(o: JSONObject) = SetupEntity(
        id = o.optLong("id"),
        setupUserId = o.optLong("setupUserId"),
        machineId = o.optLong("machineId"),
        partId = o.optLong("partId"),
        operationName = o.optString("operationName"),
        shiftId = o.optLong("shiftId"),
        standardSeconds = o.optInt("standardSeconds", 0),
        createdAt = o.optLong("createdAt", System.currentTimeMillis()),
    )

    /**
     * All id references default to 0 when absent and are not checked against the other lists.
     */
    private fun parseWork(o: JSONObject) = WorkEntity(
        id = o.optLong("id"),
        operatorId = o.optLong("operatorId"),
        machineId = o.optLong("machineId"),
        partId = o.optLong("partId"),
        operationName = o.optString("operationName"),
        shiftId = o.optLong("shiftId"),
        startTime = o.optLong("startTime"),
        endTime = o.optLongOrNull("endTime"),
        quantity = if (o.has("quantity") && !o.isNull("quantity")) o.optInt("quantity") else null,
    )

    /**
     * quantity defaults to 1 when absent, unlike the other counts, which default to 0.
     */
    private fun parseToolWear(o: JSONObject) = ToolWearEntity(
        id = o.optLong("id"),
        toolId = o.optLong("toolId"),
        quantity = o.optInt("quantity", 1),
        userId = o.optLong("userId"),
        shiftId = o.optLong("shiftId"),
        comment = o.optString("comment").takeIf { it.isNotBlank() },
        createdAt = o.optLong("createdAt", System.currentTimeMillis()),
    )

    // При повторе id побеждает последняя запись.
    private fun <T> List<T>.dedupe(id: (T) -> Long): List<T> = associateBy(id).values.toList()

    // При повторе ключа остаётся первая запись.
    private fun <T> List<T>.dedupeBy(key: (T) -> String): List<T> {
        // LinkedHashMap keeps keys in first-seen order. For keys [A, B, A'], putIfAbsent ignores
        // A', and the result is [A, B].
        val map = LinkedHashMap<String, T>()
        for (item in this) {
            map.putIfAbsent(key(item), item)
        }
        return map.values.toList()
    }

    /**
     * A null array, from optJSONArray on a missing key, gives an empty list instead of a failure.
     */
    private fun JSONArray?.objects(): List<JSONObject> {
        if (this == null) return emptyList()
        // optJSONObject returns null for elements that are not objects, and mapNotNull drops them,
        // so [{...}, 5, {...}] yields two objects.
        return (0 until length()).mapNotNull { optJSONObject(it) }
    }

    /**
     * optLong alone would return 0 for a missing key. Checking has and isNull keeps "absent" and
     * "null" distinct from a real 0.
     */
    private fun JSONObject.optLongOrNull(name: String): Long? =
        if (has(name) && !isNull(name)) optLong(name) else null
}
