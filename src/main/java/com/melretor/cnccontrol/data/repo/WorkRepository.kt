/*
 * Records machining jobs, tool-insert wear and machine setups in the local database for the
 * signed-in operator. Each write method first checks its input and throws ValidationException
 * before any database write if a check fails. It then attaches the record to a shift through
 * resolveShiftId, which takes the session's shift or falls back to the user's open shift in the
 * database. Stock changes on a tool are always written together with a matching wear record.
 * finishWork, recordToolWear and saveSetup call onDataChanged after writing, while startWork and
 * cancelWork do not.
 */
package com.melretor.cnccontrol.data.repo

import com.melretor.cnccontrol.data.local.AppDatabase
import com.melretor.cnccontrol.data.local.MachineEntity
import com.melretor.cnccontrol.data.local.PartEntity
import com.melretor.cnccontrol.data.local.SetupEntity
import com.melretor.cnccontrol.data.local.SetupWithNames
import com.melretor.cnccontrol.data.local.ShiftEntity
import com.melretor.cnccontrol.data.local.ToolWearEntity
import com.melretor.cnccontrol.data.local.UserEntity
import com.melretor.cnccontrol.data.local.WorkEntity
import com.melretor.cnccontrol.data.local.WorkWithNames
import com.melretor.cnccontrol.domain.FinishOutcome

/**
 * Учёт смены, сделанных деталей и наладок.
 */
class WorkRepository(
    private val db: AppDatabase,
    private val session: SessionManager,
) {
    /**
     * Optional listener set by the caller and invoked synchronously after a successful write, on
     * the same coroutine as that write.
     */
    var onDataChanged: (() -> Unit)? = null

    // ---- Чтение --------------------------------------------------------------

    suspend fun activeWork(userId: Long): WorkEntity? = db.workDao().findActiveForUser(userId)
    suspend fun workById(id: Long): WorkEntity? = db.workDao().getById(id)

    suspend fun worksForUser(userId: Long, from: Long, to: Long): List<WorkWithNames> =
        db.workDao().withNamesForUser(userId, from, to)

    suspend fun recentSetupsForUser(userId: Long, from: Long, to: Long): List<SetupWithNames> =
        db.setupDao().withNamesForUser(userId, from, to)

    suspend fun openShift(userId: Long): ShiftEntity? = db.shiftDao().findOpenForUser(userId)

    // ---- Запись --------------------------------------------------------------

    suspend fun startWork(user: UserEntity, machine: MachineEntity, part: PartEntity, operationName: String): WorkEntity {
        // A user may have only one unfinished job. This check runs before the shift lookup, so
        // this error takes priority over a missing shift.
        if (db.workDao().findActiveForUser(user.id) != null) {
            throw ValidationException("У вас уже есть незавершённая обработка. Завершите её сначала.")
        }
        // Throws if no shift can be found, in which case nothing has been inserted yet.
        val shiftId = resolveShiftId(user)
        val work = WorkEntity(
            id = Ids.recordId(),
            operatorId = user.id,
            machineId = machine.id,
            partId = part.id,
            operationName = operationName,
            shiftId = shiftId,
            startTime = System.currentTimeMillis(),
        )
        db.workDao().insert(work)
        return work
    }

    suspend fun finishWork(
        workId: Long,
        quantity: Int,
        toolId: Long? = null,
        toolQuantity: Int = 0,
        comment: String? = null,
    ): FinishOutcome {
        // Together with the next line, this accepts only quantities from 1 to 100 000.
        if (quantity <= 0) throw ValidationException("Количество деталей должно быть больше нуля")
        if (quantity > 100_000) throw ValidationException("Слишком большое количество деталей")
        val work = db.workDao().getById(workId) ?: throw ValidationException("Запись о работе не найдена")
        // A job whose endTime is set cannot be finished again, which keeps its quantity and wear
        // from being recorded twice.
        if (work.endTime != null) throw ValidationException("Эта обработка уже завершена")

        val endTime = System.currentTimeMillis()

        // списываем пластину, если она указана
        var toolWasWorn = false
        // Wear is written only when both a tool id and a positive count are given. A null id or a
        // zero count skips it silently.
        if (toolId != null && toolQuantity > 0) {
            val tool = db.toolDao().getById(toolId) ?: throw ValidationException("Пластина не найдена")
            // For example, with a stock of 5 a count of 6 fails before any write, while a count of
            // exactly 5 is allowed and leaves 0.
            if (toolQuantity > tool.stockQuantity) {
                throw ValidationException("На складе только ${tool.stockQuantity} шт. «${tool.name}»")
            }
            // Moves units from stock to worn and stamps the change with the job's end time. For
            // example, stock 10 and worn 2 with a count of 3 become 7 and 5.
            db.toolDao().updateStock(tool.id, tool.stockQuantity - toolQuantity, tool.wornQuantity + toolQuantity, endTime)
            // A blank or missing comment, after trimming, is replaced with the default wear text.
            db.toolWearDao().insert(
                ToolWearEntity(
                    id = Ids.recordId(),
                    toolId = tool.id,
                    userId = work.operatorId,
                    shiftId = work.shiftId,
                    quantity = toolQuantity,
                    comment = comment?.trim().takeUnless { it.isNullOrBlank() } ?: "Износ при обработке",
                    createdAt = endTime,
                )
            )
            toolWasWorn = true
        }
        // The job is closed only after the tool checks pass, so a tool error leaves it open for
        // another attempt.
        db.workDao().finish(workId, endTime, quantity)

        onDataChanged?.invoke()
        // The duration uses integer division, so 125 999 ms becomes 125 s. It is clamped to 0 if
        // the clock has moved back since the start.
        return FinishOutcome(
            workId = workId,
            quantity = quantity,
            durationSeconds = ((endTime - work.startTime) / 1000).coerceAtLeast(0),
            toolWearRecorded = toolWasWorn,
        )
    }

    suspend fun cancelWork(workId: Long) {
        // The listener is not notified here, as when work is started.
        db.workDao().deleteById(workId)
    }

    /**
     * Records wear outside of a job, using the same stock rule as finishWork. The stock check
     * comes before the shift lookup.
     */
    suspend fun recordToolWear(user: UserEntity, toolId: Long, quantity: Int, comment: String? = null) {
        if (quantity <= 0) throw ValidationException("Количество должно быть больше нуля")
        val tool = db.toolDao().getById(toolId) ?: throw ValidationException("Инструмент не найден")
        if (quantity > tool.stockQuantity) {
            throw ValidationException("На складе только ${tool.stockQuantity} шт. «${tool.name}»")
        }
        val shiftId = resolveShiftId(user)
        val now = System.currentTimeMillis()
        db.toolDao().updateStock(tool.id, tool.stockQuantity - quantity, tool.wornQuantity + quantity, now)
        db.toolWearDao().insert(
            ToolWearEntity(
                id = Ids.recordId(),
                toolId = tool.id,
                userId = user.id,
                shiftId = shiftId,
                quantity = quantity,
                comment = comment?.trim().takeUnless { it.isNullOrBlank() } ?: "Износ инструмента",
                createdAt = now,
            )
        )
        onDataChanged?.invoke()
    }

    suspend fun saveSetup(
        user: UserEntity,
        machine: MachineEntity,
        part: PartEntity,
        operationName: String,
        standardSeconds: Int,
    ): Long {
        // Blankness is checked on the raw name, but the name is stored trimmed.
        if (standardSeconds <= 0) throw ValidationException("Нормативное время должно быть больше нуля")
        if (operationName.isBlank()) throw ValidationException("Выберите операцию")
        val shiftId = resolveShiftId(user)
        // The id is created here so that it can be returned to the caller after the insert.
        val id = Ids.recordId()
        db.setupDao().insert(
            SetupEntity(
                id = id,
                setupUserId = user.id,
                machineId = machine.id,
                partId = part.id,
                operationName = operationName.trim(),
                shiftId = shiftId,
                standardSeconds = standardSeconds,
                createdAt = System.currentTimeMillis(),
            )
        )
        onDataChanged?.invoke()
        return id
    }

    // ---- Вспомогательное -----------------------------------------------------

    /** Берём активную смену из сессии; если её нет — ищем открытую смену пользователя в БД. */
    private suspend fun resolveShiftId(user: UserEntity): Long {
        val active = session.activeShiftId
        // A value of 0 means the session holds no active shift.
        if (active != 0L) return active
        val open = db.shiftDao().findOpenForUser(user.id)
            ?: throw ValidationException("Сначала начните смену")
        return open.id
    }
}
