/*
 * Prints a view through PrintManager using an inline PrintDocumentAdapter. onLayout reports a
 * one-page PDF named after the job. onWrite draws the view onto a single PdfDocument page and
 * streams it to the file descriptor the framework supplies.
 */
package org.calretro.dentist.util;

import android.content.Context;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Hands a laid-out view to Android's print framework as a one-page document.
 */
public class PatientPrinter {

	/**
	 * Prints the view at the size it was laid out with, as a job named after the patient.
	 */
	public void print(View view, String name) {
		// Width and height are 0 until the view has been laid out, so call this only after layout.
		printView(view.getContext(), name, view, view.getWidth(), view.getHeight());
	}

	/**
	 * Prints the view drawn on one page of the given size, in pixels.
	 */
	public void printView(Context context, final String name, final View view, final int width, final int height) {
		PrintManager manager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);

		// The trailing null asks for default print attributes.
		manager.print(name, new PrintDocumentAdapter() {

			@Override
			public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
					LayoutResultCallback callback, Bundle extras) {
				// A cancel request is honoured before any layout is reported.
				if (cancellationSignal.isCanceled()) {
					callback.onLayoutCancelled();
					return;
				}
				// true tells the framework the content changed, so it asks onWrite for fresh
				// output. The page count stays 1 whatever paper is chosen.
				callback.onLayoutFinished(new PrintDocumentInfo.Builder(name + ".pdf")
						.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(1).build(), true);
			}

			@Override
			public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
					WriteResultCallback callback) {
				PdfDocument document = new PdfDocument();
				// PdfDocument reads the page size as PostScript points, 1/72 inch each. A 720x960
				// px view therefore becomes a 10 by about 13.3 inch page, unscaled.
				PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(width, height, 1).create());
				// The view draws its current contents directly onto the page canvas.
				view.draw(page.getCanvas());
				document.finishPage(page);
				try {
					document.writeTo(new FileOutputStream(destination.getFileDescriptor()));
					// Reports all pages as written whatever ranges were requested, since the
					// document has only one page.
					callback.onWriteFinished(new PageRange[] { PageRange.ALL_PAGES });
				} catch (IOException e) {
					callback.onWriteFailed(e.getMessage());
				} finally {
					// Runs on success and failure alike, freeing the document's native resources.
					document.close();
				}
			}
		}, null);
	}
}
