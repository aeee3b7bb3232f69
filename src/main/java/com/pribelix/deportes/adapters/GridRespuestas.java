/*
 * Shows each answer's picture in a grid cell and paints the cell's background with the selected
 * colour while the answer's isPulsada flag is set. getView reuses a recycled cell when it gets
 * one, otherwise it inflates the layout passed to the constructor. It then loads the answer's
 * image URL into the cell's ImageView through Picasso.
 */
package com.pribelix.deportes.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.pribelix.deportes.R;
import com.pribelix.deportes.model.Respuesta;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The image answers of a question, each marked while it is selected.
 */
public class GridRespuestas extends ArrayAdapter<Respuesta> {

	private final int layout;

	public GridRespuestas(Context context, int layout, ArrayList<Respuesta> respuestas) {
		super(context, layout, respuestas);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		}
		Respuesta r = getItem(position);
		ImageView imagen = (ImageView) convertView.findViewById(R.id.imagenRespuesta);
		// A recycled cell may still carry the selected colour from another answer, so the
		// unselected case must reset the background to transparent rather than leave it as it is.
		imagen.setBackgroundColor(r.isPulsada() ? getContext().getResources().getColor(R.color.bg_pulsada)
				: Color.TRANSPARENT);
		Picasso.with(getContext()).load(r.getRespuesta_img()).into(imagen);
		return convertView;
	}
}
