/*
 * Listens to the shared HyLink connection and passes the error state of each LIST packet to a
 * ServiceListener view. start registers it as a listener and stop unregisters it. destroy nulls
 * the view, link and context, so stop must run before destroy, as ServiceFragment.onStop does.
 * Packets of other types, disconnects and signal-strength callbacks are ignored.
 */
package com.solsabex.dynamo.service.presenter;

import android.content.Context;
import android.util.Log;

import com.solsabex.dynamo.DynamoApplication;
import com.solsabex.dynamo.service.view.ServiceListener;
import com.solsabex.hylink.HyDevice;
import com.solsabex.hylink.HyLink;
import com.solsabex.hylink.PacketType;
import com.solsabex.hylink.packet.ListPacket;
import com.solsabex.hylink.packet.Packet;

import java.util.Arrays;
import java.util.Vector;

public final class ServicePresenter implements Presenter, HyLink.HyLinkListener {

    private Context context;
    private HyLink hyLink;

    private ServiceListener view;

    /**
     * The latest error flag and codes, kept across packets so the view always receives a matching
     * pair.
     */
    private boolean hasError;
    private Vector<Integer> errorCodes;

    public ServicePresenter(ServiceListener view) {

        this.view = view;

        this.context = DynamoApplication.getContext();

        this.hyLink = HyLink.getInstance(context);

        hasError = false;
        errorCodes = new Vector<>();
    }

    @Override
    public final void start() {
        hyLink.addListener(this);
    }

    @Override
    public final void stop() {
        hyLink.removeListener(this);
    }

    @Override
    public final void destroy() {
        view = null;
        hyLink = null;
        context = null;
    }

    @Override
    public final void onDisconnected() {

    }

    @Override
    public final void onRssiRead(int rssi) {

    }

    @Override
    public final void onDataReceived(int type, Packet packet) {
        // Drops packets that arrive after destroy has cleared the view.
        if (view == null) return;
        if (type == PacketType.LIST) {
            hasError = ((ListPacket) packet).hasError;
            if (hasError) {
                // When a packet reports no error, codes from an earlier error packet stay in place
                // and are passed on unchanged, and the flag tells the view whether to use them.
                // The assignment shares the packet's vector rather than copying it.
                errorCodes = ((ListPacket) packet).ids;
            }
            Log.d("ServicePresenter", String.format("isError: %s, ErrorCodes: %s", hasError, Arrays.toString(errorCodes.toArray())));
            view.onCheckResult(hasError, errorCodes);
        }
    }

    @Override
    public final void onRssiChanged(HyDevice device, int rssi) {

    }

}
