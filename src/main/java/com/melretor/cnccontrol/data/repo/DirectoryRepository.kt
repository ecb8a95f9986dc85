/*
 * Keeps the reference lists of employees, machines, parts, part operations and tools in
 * AppDatabase, with listing, lookup, create, update and activation for each. Every create or
 * update trims its text, checks lengths, numbers and code uniqueness through DAO lookups, and
 * throws ValidationException before anything is written. New ids come from Ids.next applied to the
 * table's current max id. Each successful write calls changed(), which fires onDataChanged. Badge
 * lookups go through findByCandidates, which tries each candidate that BadgeCodec produces from
 * the raw scan.
 */
package com.melretor.cnccontrol.data.repo

import com.melretor.cnccontrol.data.local.AppDatabase
import com.melretor.cnccontrol.data.local.MachineEntity
import com.melretor.cnccontrol.data.local.PartEntity
import com.melretor.cnccontrol.data.local.PartOperationEntity
import com.melretor.cnccontrol.data.local.ToolEntity
import com.melretor.cnccontrol.data.local.UserEntity
import com.melretor.cnccontrol.domain.BadgeCodec
import com.melretor.cnccontrol.domain.PasswordHasher
import com.melretor.cnccontrol.domain.Role
import com.melretor.cnccontrol.domain.ToolCategory
import kotlinx.coroutines.flow.Flow

/**
 * Управление справочниками (сотрудники / станки / детали / операции / инструмент).
 * CRUD + проверка уникальности кодов бирок: один код не может относиться
 * к двум записям одного справочника.
 */
class DirectoryRepository(
    private val db: AppDatabase,
    private val session: SessionManager
) {
    /** Вызывается после изменения данных. */
    var onDataChanged: (() -> Unit)? = null

    // ── Списки ───────────────────────────────────────────────────────────────
    fun observeUsers(): Flow<List<UserEntity>> = db.userDao().observeAll()
    fun observeMachines(): Flow<List<MachineEntity>> = db.machineDao().observeAll()
    fun observeParts(): Flow<List<PartEntity>> = db.partDao().observeAll()
    fun observeTools(): Flow<List<ToolEntity>> = db.toolDao().observeAll()
    /**
     * Operations are observed for one part at a time, selected by partId.
     */
    fun observeOperations(partId: Long): Flow<List<PartOperationEntity>> = db.partOperationDao().observeByPart(partId)

    // ── Поиск по кодам бирок ─────────────────────────────────────────────────
    /** По кандидатам кода бирки — первый найденный. */
    suspend fun findUserByBadge(raw: String): UserEntity? = findByCandidates(raw) { db.userDao().findByBadge(it) }
    suspend fun findMachineByBadge(raw: String): MachineEntity? =
        findByCandidates(raw) { db.machineDao().findByBadge(it) }
    suspend fun findPartByBadge(raw: String): PartEntity? = findByCandidates(raw) { db.partDao().findByBadge(it) }
    /**
     * Tools are matched on their code field through findByCode, not through a badge column as for
     * the other lists.
     */
    suspend fun findToolByBadge(raw: String): ToolEntity? = findByCandidates(raw) { db.toolDao().findByCode(it) }

    /**
     * Candidates are tried in the order BadgeCodec.parse returns them, and the first non-null
     * lookup result wins. If there are no candidates or none match, the result is null.
     */
    private suspend fun <T> findByCandidates(raw: String, lookup: suspend (String) -> T?): T? {
        for (candidate in BadgeCodec.parse(raw).candidates) {
            // Blank candidates are skipped so that they never reach the DAO query.
            if (candidate.isBlank()) continue
            lookup(candidate)?.let { return it }
        }
        return null
    }

    // ── Сотрудники ───────────────────────────────────────────────────────────
    /** Предложить следующий свободный код сотрудника. */
    suspend fun suggestUserBadge(): String = suggest("SW-USR", db.userDao().maxId() ?: 0L)

    /** Найти сотрудника по логину (для входа). */
    suspend fun findUserByUsername(username: String): UserEntity? = db.userDao().findByUsername(username.trim())

    /**
     * @param username логин (опционально); @param password пароль (опционально).
     * Логин и пароль задаются вместе либо не задаются вовсе.
     */
    suspend fun createUser(
        fullName: String,
        role: Role,
        badgeCode: String,
        username: String? = null,
        password: String? = null
    ): Long {
        // The order of checks fixes which error the user sees first: name, then badge, then login,
        // then password. The row is written only after all of them pass.
        val name = fullName.trim()
        if (name.length < 3) throw ValidationException("ФИО должно содержать минимум 3 символа")
        val code = uniqueBadge(badgeCode, "Сотрудник") { db.userDao().findByBadge(it) }
        val login = normalizeUsername(username)
        // When a login is given, credentials requires a non-blank password here because
        // allowEmptyPasswordForExisting is left false. A password without a login is rejected.
        val creds = credentials(login, password)
        // userDao().maxId() may be null, for example on an empty table, so it is treated as 0
        // before Ids.next.
        val id = Ids.next(db.userDao().maxId() ?: 0L)
        // createdAt and updatedAt each read the clock separately, so the two values can differ by
        // a millisecond.
        db.userDao().upsert(
            UserEntity(
                id = id, fullName = name, role = role.wire, badgeCode = code, isActive = true,
                username = login, passwordSalt = creds?.first, passwordHash = creds?.second,
                createdAt = System.currentTimeMillis(), updatedAt = System.currentTimeMillis()
            )
        )
        changed()
        return id
    }

    /**
     * Создать учётку владельца (admin) либо обновить существующую учётку с тем же логином:
     * роль admin, активность, новые соль/хеш пароля.
     */
    suspend fun ensureOwner(
        fullName: String,
        username: String?,
        password: String
    ): UserEntity {
        // The existing account is found by the trimmed login, so " boss " and "boss" refer to the
        // same owner.
        val existing = db.userDao().findByUsername(username?.trim().orEmpty())
        // Passing the existing id stops the owner's own login from counting as taken. A blank or
        // missing login is an error here, unlike in createUser.
        val login = normalizeUsername(username, excludingUserId = existing?.id) ?: throw ValidationException("Укажите логин владельца")
        // createUser runs every check, including the password requirement; the badge is the next
        // suggested one.
        if (existing == null) {
            // Создаём нового admin через общий метод
            val id = createUser(fullName, Role.ADMIN, suggestUserBadge(), login, password)
            // The created row is read back so that the caller gets the stored entity, not the
            // arguments.
            return db.userDao().getById(id)
                ?: throw ValidationException("Не удалось создать владельца")
        }
        // On the update path the given password is always rehashed. The badge code and createdAt
        // stay as they were in the existing row.
        val (salt, hash) = PasswordHasher.hash(password)
        val updated = existing.copy(
            fullName = fullName.trim(),
            role = Role.ADMIN.wire,
            isActive = true,
            username = login,
            passwordSalt = salt,
            passwordHash = hash,
            updatedAt = System.currentTimeMillis()
        )
        // The returned value is the copy written by upsert. It is not read back from the database.
        db.userDao().upsert(updated)
        changed()
        return updated
    }

    /** Задать/сменить логин + пароль сотруднику (или убрать логин). Пустой пароль оставляет прежние соль/хеш. */
    suspend fun setUserCredentials(userId: Long, username: String?, password: String?) {
        // An unknown userId returns silently, so onDataChanged does not fire.
        val user = db.userDao().getById(userId) ?: return
        // A blank username gives a null login, which removes the login from the account.
        val login = normalizeUsername(username, excludingUserId = user.id)
        // With allowEmptyPasswordForExisting, a blank password yields null and the elvis operators
        // below keep the old salt and hash. For example, username "ivan" with password "" changes
        // only the login. Username "" with password null clears the login but leaves the salt and
        // hash unchanged.
        val creds = credentials(login, password, allowEmptyPasswordForExisting = true)
        db.userDao().upsert(
            user.copy(
                username = login,
                passwordSalt = creds?.first ?: user.passwordSalt,
                passwordHash = creds?.second ?: user.passwordHash,
                updatedAt = System.currentTimeMillis()
            )
        )
        changed()
    }

    /** Проверить формат и уникальность логина; вернуть null для «нет логина» и нормализованный логин иначе. */
    private suspend fun normalizeUsername(raw: String?, excludingUserId: Long? = null): String? {
        // Trimming comes first, so "  ivan  " is stored as "ivan". A null or all-space value means
        // no login.
        val login = raw?.trim().orEmpty()
        if (login.isBlank()) return null
        // Examples: "iv" fails the length check and "iv an" fails the whitespace check.
        if (login.length < 3) throw ValidationException("Логин должен содержать минимум 3 символа")
        if (login.any { it.isWhitespace() }) throw ValidationException("Логин не должен содержать пробелы")
        val existing = db.userDao().findByUsername(login)
        // A login held by another user is a conflict. When excludingUserId equals the holder's id,
        // the login is kept without error.
        if (existing != null && (excludingUserId == null || existing.id != excludingUserId)) {
            throw ValidationException("Логин «$login» уже занят")
        }
        return login
    }

    /** Соль+хеш по паролю; null — учётных данных нет. */
    private fun credentials(
        login: String?,
        password: String?,
        allowEmptyPasswordForExisting: Boolean = false
    ): Pair<String, String>? {
        // With no login, any non-blank password is rejected, and a blank one gives null, meaning
        // no credentials.
        if (login == null) {
            if (!password.isNullOrBlank()) throw ValidationException("Сначала укажите логин")
            return null
        }
        // A non-blank password is hashed into a (salt, hash) pair, read as first and second by the
        // callers.
        if (!password.isNullOrBlank()) return PasswordHasher.hash(password)
        if (allowEmptyPasswordForExisting) return null  // оставляем прежние соль/хеш
        throw ValidationException("Укажите пароль (минимум 8 символов)")
    }

    /**
     * Only the name and the badge are validated. Role, login, password fields and isActive are
     * written exactly as passed in the entity.
     */
    suspend fun updateUser(user: UserEntity) {
        val name = user.fullName.trim()
        if (name.length < 3) throw ValidationException("ФИО должно содержать минимум 3 символа")
        // The record's own id is excluded, so saving without changing the badge is not reported as
        // a conflict.
        val code = uniqueBadge(user.badgeCode, "Сотрудник", excludingId = user.id) { db.userDao().findByBadge(it) }
        db.userDao().upsert(user.copy(fullName = name, badgeCode = code, updatedAt = System.currentTimeMillis()))
        changed()
    }

    /**
     * A missing id returns without writing and without firing onDataChanged.
     */
    suspend fun setUserActive(id: Long, active: Boolean) {
        val user = db.userDao().getById(id) ?: return
        db.userDao().upsert(user.copy(isActive = active, updatedAt = System.currentTimeMillis()))
        changed()
    }

    // ── Станки ───────────────────────────────────────────────────────────────
    suspend fun suggestMachineBadge(): String = suggest("SW-MCH", db.machineDao().maxId())

    /**
     * Machine names need at least 2 characters after trimming, while employee names need 3.
     */
    suspend fun createMachine(name: String, badgeCode: String): Long {
        val n = name.trim()
        if (n.length < 2) throw ValidationException("Название станка слишком короткое")
        val code = uniqueBadge(badgeCode, "Станок") { db.machineDao().findByBadge(it) }
        // Unlike the user and tool calls, machineDao().maxId() is used here without a null
        // fallback.
        val id = Ids.next(db.machineDao().maxId())
        db.machineDao().upsert(MachineEntity(id = id, name = n, badgeCode = code, isActive = true, updatedAt = System.currentTimeMillis()))
        changed()
        return id
    }

    suspend fun updateMachine(machine: MachineEntity) {
        val n = machine.name.trim()
        if (n.length < 2) throw ValidationException("Название станка слишком короткое")
        val code = uniqueBadge(machine.badgeCode, "Станок", excludingId = machine.id) { db.machineDao().findByBadge(it) }
        db.machineDao().upsert(machine.copy(name = n, badgeCode = code, updatedAt = System.currentTimeMillis()))
        changed()
    }

    suspend fun setMachineActive(id: Long, active: Boolean) {
        val m = db.machineDao().getById(id) ?: return
        db.machineDao().upsert(m.copy(isActive = active, updatedAt = System.currentTimeMillis()))
        changed()
    }

    // ── Детали ───────────────────────────────────────────────────────────────
    suspend fun suggestPartBadge(): String = suggest("SW-PRT", db.partDao().maxId())

    /**
     * Parts need a positive standardSeconds as well as a name and a unique badge.
     */
    suspend fun createPart(name: String, badgeCode: String, standardSeconds: Int): Long {
        val n = name.trim()
        if (n.length < 2) throw ValidationException("Название детали слишком короткое")
        // Zero and negative durations are rejected, so 0 fails and 1 passes.
        if (standardSeconds <= 0) throw ValidationException("Нормативное время должно быть больше нуля")
        val code = uniqueBadge(badgeCode, "Деталь") { db.partDao().findByBadge(it) }
        val id = Ids.next(db.partDao().maxId())
        db.partDao().upsert(PartEntity(id = id, name = n, badgeCode = code, standardSeconds = standardSeconds, isActive = true, updatedAt = System.currentTimeMillis()))
        changed()
        return id
    }

    suspend fun updatePart(part: PartEntity) {
        val n = part.name.trim()
        if (n.length < 2) throw ValidationException("Название детали слишком короткое")
        if (part.standardSeconds <= 0) throw ValidationException("Нормативное время должно быть больше нуля")
        val code = uniqueBadge(part.badgeCode, "Деталь", excludingId = part.id) { db.partDao().findByBadge(it) }
        db.partDao().upsert(part.copy(name = n, badgeCode = code, updatedAt = System.currentTimeMillis()))
        changed()
    }

    suspend fun setPartActive(id: Long, active: Boolean) {
        val p = db.partDao().getById(id) ?: return
        db.partDao().upsert(p.copy(isActive = active, updatedAt = System.currentTimeMillis()))
        changed()
    }

    // ── Операции детали ──────────────────────────────────────────────────────
    suspend fun createOperation(partId: Long, name: String, standardSeconds: Int, toolIds: String = "", sortOrder: Int? = null): Long {
        val n = name.trim()
        if (n.length < 2) throw ValidationException("Название операции слишком короткое")
        if (standardSeconds <= 0) throw ValidationException("Нормативное время должно быть больше нуля")
        // Operations have no badge, so there is no uniqueness check, only the name and time
        // validations.
        val id = Ids.next(db.partOperationDao().maxId())
        // Without an explicit sortOrder, the new operation gets the part's current operation
        // count. A part with operations at orders 0, 1 and 2 gives 3, which places the new one
        // last.
        val order = sortOrder ?: db.partOperationDao().getByPart(partId).size
        db.partOperationDao().upsert(PartOperationEntity(id = id, partId = partId, name = n, standardSeconds = standardSeconds, toolIds = toolIds, sortOrder = order, updatedAt = System.currentTimeMillis()))
        changed()
        return id
    }

    /**
     * partId, sortOrder and toolIds are stored as the caller passes them. Only the name is
     * trimmed.
     */
    suspend fun updateOperation(operation: PartOperationEntity) {
        val n = operation.name.trim()
        if (n.length < 2) throw ValidationException("Название операции слишком короткое")
        if (operation.standardSeconds <= 0) throw ValidationException("Нормативное время должно быть больше нуля")
        db.partOperationDao().upsert(operation.copy(name = n, updatedAt = System.currentTimeMillis()))
        changed()
    }

    /**
     * onDataChanged fires even when no row had that id.
     */
    suspend fun deleteOperation(id: Long) {
        db.partOperationDao().deleteById(id)
        changed()
    }

    // ── Инструмент ───────────────────────────────────────────────────────────
    suspend fun suggestToolBadge(category: ToolCategory): String =
        if (category == ToolCategory.INSERT) suggest("SW-PLT", db.toolDao().maxId() ?: 0L)
        else suggest("SW-TLS", db.toolDao().maxId() ?: 0L)

    /**
     * minQuantity defaults to 10. The tool category only selects the stored wire value.
     */
    suspend fun createTool(name: String, code: String, category: ToolCategory, stockQuantity: Int, minQuantity: Int = 10): Long {
        val n = name.trim()
        if (n.length < 2) throw ValidationException("Название пластины/оснастки слишком короткое")
        if (stockQuantity < 0) throw ValidationException("Количество не может быть отрицательным")
        if (minQuantity < 0) throw ValidationException("Порог не может быть отрицательным")
        // The code is trimmed before the empty check and the duplicate check, so " T1 " is checked
        // and saved as "T1".
        val barcode = code.trim()
        if (barcode.isEmpty()) throw ValidationException("Укажите код бирки")
        // The duplicate check has no exclusion because the tool does not exist yet.
        if (db.toolDao().findByCode(barcode) != null) throw ValidationException("Код «$barcode» уже используется")
        // New tools start with wornQuantity 0 and use the same clock-based createdAt and updatedAt
        // as employees.
        val id = Ids.next(db.toolDao().maxId() ?: 0L)
        db.toolDao().upsert(ToolEntity(id = id, name = n, code = barcode, category = category.wire, stockQuantity = stockQuantity, wornQuantity = 0, minQuantity = minQuantity, createdAt = System.currentTimeMillis(), updatedAt = System.currentTimeMillis()))
        changed()
        return id
    }

    /**
     * Unlike createTool, the code is neither trimmed nor checked for emptiness here, and
     * minQuantity is not checked. The code is stored as given.
     */
    suspend fun updateTool(tool: ToolEntity) {
        val n = tool.name.trim()
        if (n.length < 2) throw ValidationException("Название слишком короткое")
        if (tool.stockQuantity < 0) throw ValidationException("Количество не может быть отрицательным")
        val existing = db.toolDao().findByCode(tool.code)
        // A row found under the same code with a different id counts as a conflict. The tool's own
        // row does not.
        if (existing != null && existing.id != tool.id) throw ValidationException("Код «${tool.code}» уже используется")
        db.toolDao().upsert(tool.copy(name = n, updatedAt = System.currentTimeMillis()))
        changed()
    }

    /** Изменить остаток на складе на delta (не ниже нуля). */
    suspend fun addToolStock(id: Long, delta: Int) {
        // An unknown id returns silently.
        val t = db.toolDao().getById(id) ?: return
        // The new stock is clamped at zero, and wornQuantity is passed through unchanged. For
        // example, stock 5 with delta -8 gives 0, and with delta +3 gives 8.
        db.toolDao().updateStock(id, (t.stockQuantity + delta).coerceAtLeast(0), t.wornQuantity, System.currentTimeMillis())
        changed()
    }

    // ── Сводные счётчики ─────────────────────────────────────────────────────
    suspend fun countAll(): Map<String, Int> = mapOf(
        "users" to db.userDao().count(),
        "machines" to db.machineDao().getAll().size,
        "parts" to db.partDao().getAll().size,
        "tools" to db.toolDao().getAll().size
    )

    // ── Выборки ──────────────────────────────────────────────────────────────
    suspend fun userById(id: Long): UserEntity? = db.userDao().getById(id)
    suspend fun machineById(id: Long): MachineEntity? = db.machineDao().getById(id)
    suspend fun partById(id: Long): PartEntity? = db.partDao().getById(id)
    suspend fun toolById(id: Long): ToolEntity? = db.toolDao().getById(id)
    suspend fun operations(partId: Long): List<PartOperationEntity> = db.partOperationDao().getByPart(partId)
    /**
     * The active lists come from each DAO's getActive query, while tools are always listed in
     * full.
     */
    suspend fun activeUsers() = db.userDao().getActive()
    suspend fun activeMachines() = db.machineDao().getActive()
    suspend fun activeParts() = db.partDao().getActive()
    suspend fun allTools() = db.toolDao().getAll()

    // ── helpers ──────────────────────────────────────────────────────────────
    /**
     * Проверка уникальности кода бирки в пределах справочника, по которому ищет [lookup].
     * [excludingId] — id текущей записи (при редактировании), чтобы не считать её конфликтом.
     */
    private suspend fun <T> uniqueBadge(
        raw: String,
        entityName: String,
        excludingId: Long? = null,
        lookup: suspend (String) -> T?
    ): String {
        // Codes are trimmed before the check and stored in trimmed form. An empty result is
        // rejected before any lookup.
        val code = raw.trim()
        if (code.isEmpty()) throw ValidationException("Код бирки не может быть пустым")
        val existing = lookup(code)
        // When editing, a hit whose id equals excludingId is the record itself. Example: user 7
        // keeps badge "A1" without error, but user 8 trying "A1" fails. If idOf returns null for
        // an unlisted type, any hit counts as a conflict.
        if (existing != null && (excludingId == null || idOf(existing) != excludingId)) {
            throw ValidationException("Код «$code» уже используется ($entityName)")
        }
        return code
    }

    /**
     * Only these four entity types yield an id. Anything else maps to null, which uniqueBadge
     * treats as a different record.
     */
    private fun idOf(any: Any?): Long? = when (any) {
        is UserEntity -> any.id
        is MachineEntity -> any.id
        is PartEntity -> any.id
        is ToolEntity -> any.id
        else -> null
    }

    /**
     * The number is maxId + 1 padded to at least four digits: maxId 41 gives "SW-USR-0042", and
     * 12345 gives "SW-USR-12346". The suggestion is not checked against existing badges, but the
     * create methods still run uniqueBadge on whatever code is submitted.
     */
    private fun suggest(prefix: String, maxId: Long): String = String.format("%s-%04d", prefix, maxId + 1)

    /**
     * With no listener set, this does nothing.
     */
    private fun changed() {
        onDataChanged?.invoke()
    }
}
