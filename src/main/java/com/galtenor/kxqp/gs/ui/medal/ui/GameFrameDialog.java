package com.galtenor.kxqp.gs.ui.medal.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.gs.ui.medal.adapter.GameFrameAdapter;
import com.galtenor.kxqp.gs.ui.medal.model.GameFrameResult;

import java.util.List;

/**
 * Shows the game frames the user has newly got, one item each, with a button that closes it.
 */
public class GameFrameDialog extends DialogFragment {

    private final List<GameFrameResult.GameFrame> frames;

    public GameFrameDialog() {
        this(null);
    }

    public GameFrameDialog(List<GameFrameResult.GameFrame> frames) {
        this.frames = frames;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(new GameFrameAdapter(frames));
        return new AlertDialog.Builder(requireContext())
                .setView(list)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
