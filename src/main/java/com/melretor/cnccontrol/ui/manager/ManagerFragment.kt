/*
 * Shows the shift report for one date and keeps it in sync with ManagerViewModel. Button taps call
 * date, refresh and share actions on the view model. While the view is at least STARTED, the view
 * model's state stream goes to render(), which drives the KPI block, the card visibility and seven
 * lists, and its events become snackbars. Live updates run only between onStart and onStop. The
 * adapters are fields, so they outlive each view instance and must be detached when the view is
 * destroyed.
 */
package com.melretor.cnccontrol.ui.manager

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.melretor.cnccontrol.R
import com.melretor.cnccontrol.databinding.FragmentManagerBinding
import com.melretor.cnccontrol.domain.Formats
import com.melretor.cnccontrol.domain.ReportData
import kotlinx.coroutines.launch

/**
 * Экран руководителя: отчёт за выбранную сменную дату.
 */
class ManagerFragment : Fragment() {

    /**
     * The binding is non-null only between onCreateView and onDestroyView; reading binding outside
     * that window makes requireNotNull throw.
     */
    private var _binding: FragmentManagerBinding? = null
    private val binding get() = requireNotNull(_binding)

    /**
     * Scoped to the fragment rather than the view, so state and live updates survive view
     * recreation.
     */
    private val viewModel: ManagerViewModel by viewModels {
        ManagerViewModel.factory()
    }

    /**
     * Three separate instances of the same adapter type, one per grouping (operator, machine,
     * part), so each list keeps its own contents.
     */
    private val breakdownByOperator = BreakdownAdapter()
    private val breakdownByMachine = BreakdownAdapter()
    private val breakdownByPart = BreakdownAdapter()
    private val worksAdapter = WorkAdapter()
    private val setupsAdapter = SetupAdapter()
    private val wearAdapter = WearAdapter()
    private val stockAdapter = ToolStockAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentManagerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupLists()
        setupActions()
        observeState()
    }

    override fun onStart() {
        super.onStart()
        // Paired with stopRealtime in onStop, so live updates run only while the screen is
        // visible.
        viewModel.startRealtime()
    }

    override fun onStop() {
        viewModel.stopRealtime()
        super.onStop()
    }

    /**
     * The adapters outlive the view, so each RecyclerView is detached from its adapter before the
     * binding is dropped.
     */
    override fun onDestroyView() {
        binding.operatorsRecycler.adapter = null
        binding.machinesRecycler.adapter = null
        binding.partsRecycler.adapter = null
        binding.worksRecycler.adapter = null
        binding.setupsRecycler.adapter = null
        binding.wearRecycler.adapter = null
        binding.stockRecycler.adapter = null
        _binding = null
        super.onDestroyView()
    }

    private fun setupLists() {
        // Each RecyclerView gets its own LinearLayoutManager, because one layout manager cannot
        // serve two RecyclerViews.
        with(binding.operatorsRecycler) {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = breakdownByOperator
        }
        with(binding.machinesRecycler) {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = breakdownByMachine
        }
        with(binding.partsRecycler) {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = breakdownByPart
        }
        with(binding.worksRecycler) {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = worksAdapter
        }
        with(binding.setupsRecycler) {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = setupsAdapter
        }
        with(binding.wearRecycler) {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = wearAdapter
        }
        with(binding.stockRecycler) {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = stockAdapter
        }
    }

    private fun setupActions() {
        binding.previousDayButton.setOnClickListener { viewModel.selectPreviousDay() }
        binding.nextDayButton.setOnClickListener { viewModel.selectNextDay() }
        binding.todayButton.setOnClickListener { viewModel.selectToday() }
        binding.refreshButton.setOnClickListener { viewModel.refresh() }
        binding.shareButton.setOnClickListener { shareReport() }
    }

    private fun observeState() {
        // repeatOnLifecycle cancels both collectors below STARTED and relaunches them on the next
        // start, so render and snackbars never touch a stopped view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.state.collect { state -> render(state) }
                }
                launch {
                    // Each emitted message becomes a long snackbar; messages are only collected
                    // while the view is started.
                    viewModel.events.collect { message ->
                        Snackbar.make(binding.root, message, Snackbar.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    private fun render(state: ManagerUiState) {
        binding.dateText.text = state.dateLabel
        binding.rangeText.text = state.rangeLabel
        // When the selected date is today, moving forward and jumping to today are both disabled,
        // so the date cannot go past today.
        binding.nextDayButton.isEnabled = !state.isToday
        binding.todayButton.isEnabled = !state.isToday
        binding.loadingIndicator.visibility = if (state.loading) View.VISIBLE else View.GONE
        binding.refreshButton.isEnabled = !state.refreshing
        // Sharing needs a loaded report, because shareText and the subject come from the current
        // state.
        binding.shareButton.isEnabled = state.report != null
        binding.syncStatusText.text = state.syncStatus
        // Sync status text turns to the danger colour when syncError is set, otherwise it uses the
        // muted surface colour.
        binding.syncStatusText.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (state.syncError) R.color.danger else R.color.on_surface_variant
            )
        )

        val report = state.report
        // With no report yet, the KPI values show dashes and all three report areas are hidden;
        // only the header, loading indicator and sync status remain.
        if (report == null) {
            resetKpi()
            binding.emptyCard.visibility = View.GONE
            binding.contentContainer.visibility = View.GONE
            binding.stockCard.visibility = View.GONE
            return
        }

        bindKpi(report)
        // A loaded but empty report shows the empty card instead of the content, yet the stock
        // card stays visible and every list is still bound.
        val empty = report.isEmpty
        binding.emptyCard.visibility = if (empty) View.VISIBLE else View.GONE
        binding.contentContainer.visibility = if (empty) View.GONE else View.VISIBLE
        binding.stockCard.visibility = View.VISIBLE
        bindLists(report)
    }

    private fun resetKpi() {
        binding.kpiQuantityValue.text = "—"
        binding.kpiTimeValue.text = "—"
        binding.kpiSetupsValue.text = "—"
        binding.kpiWearValue.text = "—"
        binding.kpiAverageValue.text = "—"
        binding.kpiDeviationValue.text = "—"
        binding.kpiDeviationValue.setTextColor(
            ContextCompat.getColor(requireContext(), R.color.on_surface)
        )
    }

    private fun bindKpi(report: ReportData) {
        binding.kpiQuantityValue.text = report.totalQuantity.toString()
        binding.kpiTimeValue.text = Formats.duration(report.totalWorkSeconds)
        binding.kpiSetupsValue.text = report.setupsCount.toString()
        binding.kpiWearValue.text = "${report.toolWearQuantity} шт."
        // The average per part is shown only when at least one part was produced; with
        // totalQuantity 0 it shows a dash.
        binding.kpiAverageValue.text = if (report.totalQuantity > 0) {
            Formats.duration(report.avgSecondsPerPart)
        } else {
            "—"
        }
        binding.kpiDeviationValue.text = formatDeviation(report.deviationPercent)
        // The sign picks the colour: deviationPercent 5 gives danger, -3 gives success, and 0
        // gives the neutral on_surface colour.
        binding.kpiDeviationValue.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                when {
                    report.deviationPercent > 0 -> R.color.danger
                    report.deviationPercent < 0 -> R.color.success
                    else -> R.color.on_surface
                }
            )
        )
    }

    /**
     * Every list is paired with its own placeholder, which is visible exactly when that list is
     * empty.
     */
    private fun bindLists(report: ReportData) {
        breakdownByOperator.submitList(report.byOperator)
        binding.operatorsEmpty.visibility =
            if (report.byOperator.isEmpty()) View.VISIBLE else View.GONE

        breakdownByMachine.submitList(report.byMachine)
        binding.machinesEmpty.visibility =
            if (report.byMachine.isEmpty()) View.VISIBLE else View.GONE

        breakdownByPart.submitList(report.byPart)
        binding.partsEmpty.visibility =
            if (report.byPart.isEmpty()) View.VISIBLE else View.GONE

        worksAdapter.submitList(report.works)
        binding.worksEmpty.visibility =
            if (report.works.isEmpty()) View.VISIBLE else View.GONE

        setupsAdapter.submitList(report.setups)
        binding.setupsEmpty.visibility =
            if (report.setups.isEmpty()) View.VISIBLE else View.GONE

        wearAdapter.submitList(report.toolWear)
        binding.wearEmpty.visibility =
            if (report.toolWear.isEmpty()) View.VISIBLE else View.GONE

        stockAdapter.submitList(report.tools)
        binding.stockEmpty.visibility =
            if (report.tools.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun shareReport() {
        // Reads a snapshot of the current state, so the subject shows the date currently on
        // screen.
        val state = viewModel.state.value
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "Отчёт за смену ${state.dateLabel}")
            putExtra(Intent.EXTRA_TEXT, viewModel.shareText())
        }

        // Any exception from launching the chooser is caught and reported as a snackbar instead of
        // crashing the screen.
        runCatching {
            startActivity(Intent.createChooser(intent, "Поделиться отчётом"))
        }.onFailure {
            Snackbar.make(
                binding.root,
                "Не удалось открыть меню «Поделиться»",
                Snackbar.LENGTH_LONG
            ).show()
        }
    }
}
