package com.f1j.spreadsheet;

import com.f1j.io.DataStream;
import com.f1j.io.ModelWriter;
import com.f1j.io.RandomAccessOutput;
import com.f1j.io.Storage;
import com.f1j.io.ole.OleStorage;
import com.quavivan.util.Obj;

public class WorkbookWriter extends Obj implements ModelWriter {

    // Writes model into storage
    BookImpl book;
    Storage storage;
    WriteParams writeParams;

    // Opens the storage for writing
    public WorkbookWriter( BookImpl b, RandomAccessOutput s, WriteParams writeParams)
        throws Exception {

        book = b;
        storage = OleStorage.create( s, 18);
        this.writeParams = writeParams;
    }

    // Writes the model
    public boolean write() throws Exception {

        boolean allOk = false;

        // Type 11 is written as 11 throughout; type 14 first writes as type 4 to "Book", then as
        // type 11.
        boolean cloneBiff11 = writeParams.fileType == 11;
        short cloneSheetType = ( writeParams.fileType == 14) ? (short) 4 : writeParams.fileType;

        // file type 14 is written in two passes, the second one as type 11
        for( int i = 0; i < 2; i++ ) {

            // Stream name depends on the current pass, so the two passes of type 14 write to two
            // streams.
            DataStream strm = storage.createStream( ( cloneSheetType == 4) ? "Book" : "Workbook", 18);

            try {
                // Construct an output adaptor set up for writing exactly one
                // container
                ModelOutput output = new ModelOutput( book, storage, strm, false,
                    (short) ( cloneBiff11 ? 11 : 4),
                    (writeParams.fileType == 14), writeParams);
    
                try{
                    output.write( cloneSheetType);
                    // Result reflects only the last pass written.
                    allOk = !output.isDirty();
                    // The loop runs a second time only for type 14; every other type breaks after
                    // one pass.
                    if ( i != 0)
                        continue;
                    if ( writeParams.fileType == 14) {
                        cloneBiff11 = true;
                        cloneSheetType = 11;
                        continue;
                    }
                }
                finally
                {
                    // Output and stream are released on every pass, including when write throws.
                    output.closeStream();
                }
                break;
            }
            finally
            {
                // Close stream
                strm.close();
            }
        }
        return allOk;
    }

    // Release data retained for storage
    public void close() throws Exception {
        storage.close();
    }
}
