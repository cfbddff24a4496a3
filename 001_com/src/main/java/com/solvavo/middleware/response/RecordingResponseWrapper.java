/*
 * Tees the response body: each byte goes to the real output stream and also into an in-memory
 * copy. The writer is built on the same tee stream, so text output is captured as well as binary
 * output. Closing the stream closes the real one first and then writes the captured body to the
 * recording file, pretty-printed when it is valid JSON.
 */
package com.solvavo.middleware.response;

import com.solvavo.middleware.common.KHttpServletResponseWrapper;
import com.solvavo.middleware.tool.RecordingDetails;
import com.solvavo.middleware.tool.RecordingUtils;
import com.solvavo.middleware.utilities.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

/**
 * Response of a call being recorded: keeps a copy of the body and, when the body is closed, writes
 * it beside the recorded inputs as {@code <path>_outputs.json} (the path the recording filter put
 * in the details; nothing is written without one).
 */
public class RecordingResponseWrapper extends KHttpServletResponseWrapper {

    private final RecordingDetails recordingDetails;
    /**
     * Holds the whole body for the life of the wrapper.
     */
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private ServletOutputStream outputStream;
    private PrintWriter writer;

    public RecordingResponseWrapper(HttpServletResponse response, RecordingDetails recordingDetails) {
        super(response);
        this.recordingDetails = recordingDetails;
    }

    @Override
    public ServletOutputStream getOutputStream() throws IOException {
        // Built once and cached, so repeated calls, including the one from getWriter, share one
        // tee and one copy.
        if (outputStream == null) {
            ServletOutputStream out = super.getOutputStream();
            outputStream = new ServletOutputStream() {
                @Override
                public void write(int b) throws IOException {
                    out.write(b);
                    // Only the single-byte write is overridden. The inherited array writes call it
                    // byte by byte, so every byte reaches both targets.
                    body.write(b);
                }

                @Override
                public void flush() throws IOException {
                    out.flush();
                }

                @Override
                public void close() throws IOException {
                    out.close();
                    // The file is written after the real stream closes, so the client's body is
                    // complete first. An IOException from writing the file still reaches the
                    // caller of close.
                    recordOutputs();
                }

                @Override
                public boolean isReady() {
                    return out.isReady();
                }

                @Override
                public void setWriteListener(WriteListener writeListener) {
                    out.setWriteListener(writeListener);
                }
            };
        }
        return outputStream;
    }

    @Override
    public PrintWriter getWriter() throws IOException {
        if (writer == null) {
            // Encodes with the response's character encoding, the same one recordOutputs uses to
            // decode the copy. Text buffered in the writer reaches the copy only once it is
            // flushed.
            writer = new PrintWriter(new OutputStreamWriter(getOutputStream(), getCharacterEncoding()));
        }
        return writer;
    }

    private void recordOutputs() throws IOException {
        // A null file path means no recording location was set, so nothing is written.
        if (recordingDetails.getFilePath() != null) {
            RecordingUtils.writeDataToFile(JsonUtil.getPrettyJsonIfValid(body.toString(getCharacterEncoding())),
                    recordingDetails.getFilePath(), "_outputs.json");
        }
    }
}
