// Working replacement of the Dallanex SDK's logging interactor (not the vendor's code): exports the kept log lines
// as a PDF file in the app's internal storage. The PDF is written with plain Java (text pages in Courier), since
// android.graphics.pdf.PdfDocument needs Android's native PDF library, which Robolectric doesn't have.
package com.dallanex.kastlesdk.logging;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dallanex.kastlesdk.KSGeneratePDFCallback;
import com.dallanex.kastlesdk.logging.model.KSPDFDataModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class KSLoggingInteractor {
    /** KSGeneratePDFErrorCode. */
    private static final int NONE = 1, NO_DATA_AVAILABLE_ERROR = 2, FILE_ERROR = 3;
    private static final String FILE_NAME = "dallanex-logs.pdf";
    /** Characters a line and lines a page: Courier 9 pt on A4 with half-inch margins. */
    private static final int COLUMNS = 96, ROWS = 70;

    private final Context mContext;

    public KSLoggingInteractor(Context context) {
        mContext = context;
    }

    public void exportLogs(KSGeneratePDFCallback callback) {
        List<String> lines = KSLogger.getLines();
        File file = new File(mContext.getFilesDir(), FILE_NAME);
        KSPDFDataModel result;
        if (lines.isEmpty()) {
            result = new KSPDFDataModel("There are no log lines to export", NO_DATA_AVAILABLE_ERROR, null);
        } else {
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(pdf(lines));
                result = new KSPDFDataModel(lines.size() + " log lines exported", NONE, file.getAbsolutePath());
            } catch (IOException e) {
                result = new KSPDFDataModel("Cannot write " + file + ": " + e.getMessage(), FILE_ERROR, null);
            }
        }
        KSPDFDataModel answer = result;
        new Handler(Looper.getMainLooper()).post(() -> callback.onPDFGenerated(answer));
    }

    /** A PDF 1.4 file of the lines, wrapped at COLUMNS, ROWS a page. */
    static byte[] pdf(List<String> lines) {
        List<String> rows = new ArrayList<>();
        for (String line : lines) {
            for (int i = 0; i == 0 || i < line.length(); i += COLUMNS) {
                rows.add(line.substring(i, Math.min(line.length(), i + COLUMNS)));
            }
        }
        int pages = (rows.size() + ROWS - 1) / ROWS;
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages; p++) {
            kids.append(4 + 2 * p).append(" 0 R ");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        object(out, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
        object(out, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        object(out, offsets, "<< /Type /Font /Subtype /Type1 /BaseFont /Courier /Encoding /WinAnsiEncoding >>");
        for (int p = 0; p < pages; p++) {
            StringBuilder text = new StringBuilder("BT /F1 9 Tf 11 TL 36 800 Td\n");
            for (String row : rows.subList(p * ROWS, Math.min(rows.size(), (p + 1) * ROWS))) {
                text.append('(').append(row.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
            }
            text.append("ET");
            object(out, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> "
                    + "/Contents " + (5 + 2 * p) + " 0 R >>");
            object(out, offsets, "<< /Length " + text.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n"
                    + text + "\nendstream");
        }
        int xref = out.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            tail.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        }
        tail.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
                .append("\n%%EOF\n");
        write(out, tail.toString());
        return out.toByteArray();
    }

    private static void object(ByteArrayOutputStream out, List<Integer> offsets, String body) {
        offsets.add(out.size());
        write(out, offsets.size() + " 0 obj\n" + body + "\nendobj\n");
    }

    /** Latin-1 bytes; other characters become '?'. */
    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}
