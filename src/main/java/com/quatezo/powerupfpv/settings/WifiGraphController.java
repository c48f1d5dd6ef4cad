/*
 * Draws a live Wi-Fi channel graph: each scanned channel becomes a filled hump on a 1–14 x axis,
 * and a round marker at height zero shows the currently selected channel. The constructor styles
 * the graph, asks the drone controller for one scan right away, and then starts a five-second
 * RxJava interval that scans again. Each scan result goes through drawGraph, which rebuilds every
 * series on the UI thread. The caller must call stopGraph to end the interval, and can move the
 * marker with setCurrentChannel between redraws.
 */
package com.quatezo.powerupfpv.settings;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.quatezo.powerupfpv.drone.PUFDroneController;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;

public class WifiGraphController {


	/**
	 * Owned by the caller's layout; every redraw clears it and refills it.
	 */
	private GraphView graph;
	/**
	 * Read on each redraw, so a change shows up at the next scan result, not at once.
	 */
	private int currentChannel;
	/**
	 * Kept only so stopGraph can cancel the repeating scan.
	 */
	private Subscription subscription;
	private HashMap<Integer, LineGraphSeries<DataPoint>> channelGraphSeriesMap;


	public WifiGraphController(Context context, FragmentActivity activity, GraphView graph, String currentChannel) {
		this.graph = graph;
		// Integer.valueOf throws NumberFormatException if the channel text is not a whole number.
		this.currentChannel = Integer.valueOf(currentChannel);
		initGraph(context, activity);

	}

	private void initGraph(Context context, FragmentActivity activity) {
		// Fixed bounds of 1 to 14 with 14 labels give one vertical grid line and label per channel
		// number.
		graph.getViewport().setXAxisBoundsManual(true);
		graph.getViewport().setMinX(1);
		graph.getViewport().setMaxX(14);
		graph.getViewport().setScrollable(true);
		graph.getGridLabelRenderer().setGridColor(Color.WHITE);
		graph.getGridLabelRenderer().setHorizontalLabelsColor(Color.WHITE);
		graph.getGridLabelRenderer().setVerticalLabelsVisible(false);
		graph.getGridLabelRenderer().setHighlightZeroLines(false);
		graph.getGridLabelRenderer().setNumHorizontalLabels(14);
		graph.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.VERTICAL);

		// The interval's first tick comes only after five seconds, so this call fills the graph
		// straight away.
		PUFDroneController.getInstance(context).wifiScan(channels -> drawGraph(channels, activity));
		//Rescan the wifi channels every five seconds
		Observable<Long> dataObservable = Observable.interval(5, TimeUnit.SECONDS);
		subscription = dataObservable.subscribe(tick -> PUFDroneController.getInstance(context).wifiScan(channels -> drawGraph(channels, activity)));
	}

	private void drawGraph(WifiChannel[] channels, FragmentActivity activity) {
		// Graph views must be changed on the UI thread, and the interval ticks arrive on an RxJava
		// scheduler thread.
		activity.runOnUiThread(() -> {
			// Clearing first stops series from piling up over repeated scans.
			graph.removeAllSeries();
			for (WifiChannel channel : channels) {
				LineGraphSeries<DataPoint> series = getDataPointLineGraphSeries(channel.getStrength(), channel.getChannel());
				graph.addSeries(series);
			}
			// Added last so the marker draws over the channel humps.
			LineGraphSeries<DataPoint> currentChannelPoint = new LineGraphSeries<>(new DataPoint[]{new DataPoint(currentChannel, 0f)});
			currentChannelPoint.setDrawDataPoints(true);
			currentChannelPoint.setDataPointsRadius(20f);
			currentChannelPoint.setColor(Color.argb(255, 143, 214, 237));

			graph.addSeries(currentChannelPoint);
		});
	}

	/**
	 *
	 * @param strength - Max Amplitude
	 * @param channel - x value to be  graphed
	 */
	@NonNull
	private LineGraphSeries<DataPoint> getDataPointLineGraphSeries(int strength, int channel) {
		// The first 50 points trace half a sine wave from channel - 0.5 to channel + 0.48, and
		// point 50 closes the shape at channel + 0.5 with height 0. For example, channel 6 with
		// strength 40 peaks at i = 25, which gives x = 6.0 and y = 40 · sin(π/2) = 40.
		DataPoint[] points = new DataPoint[51];
		for (int i = 0; i < points.length - 1; i++) {
			points[i] = new DataPoint(0.5 + channel + (-1 + i * .02), strength * Math.sin((i * .02) * Math.PI));
		}
		points[points.length - 1] = new DataPoint(channel + .5, 0);
		LineGraphSeries<DataPoint> series = new LineGraphSeries<>(points);
		series.setDrawBackground(true);
		// Color.alpha(0) is 0, a fully transparent colour, so the outline is hidden and only the
		// filled background shows.
		series.setColor(Color.alpha(0));
		series.setBackgroundColor(Color.argb(150, 143, 214, 237));
		return series;
	}

	public void setCurrentChannel(String channel) {
		this.currentChannel = Integer.valueOf(channel);
	}

	public void stopGraph() {
		// Setting the field to null makes a second call do nothing.
		if (subscription != null && !subscription.isUnsubscribed()) {
			subscription.unsubscribe();
			subscription = null;
		}
	}

}
