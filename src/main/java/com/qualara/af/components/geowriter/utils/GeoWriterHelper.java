/*
 * Writes results to storage. serializeDataModel streams a DataModel as XML to dataModelLoc,
 * through the file-system provider when one is set and straight to a local file otherwise.
 * writeContainer packs JSON bytes into a new container built by the context's container service,
 * then copies it to containerLoc. Each method does nothing when its target location is null.
 */
package com.qualara.af.components.geowriter.utils;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.af.components.geowriter.i18n.Messages;
import com.qualara.analyticframework.api.container.ContainerEntry;
import com.qualara.analyticframework.api.container.MetaData;
import com.qualara.analyticframework.api.container.WritableContainer;
import com.qualara.analyticframework.api.exceptions.ComponentException;
import com.qualara.analyticframework.componentapi.ComponentContext;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.mimetype.MimeType;
import com.qualara.utilities.path.Path;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GeoWriterHelper {
	private static final Logger log = LogManager.getLogger(GeoWriterHelper.class);
	
	private ComponentContext context;
	
	private FileSystemProvider fs;
	
	private Path dataModelLoc;
	
	private Path containerLoc;
	
	public GeoWriterHelper(ComponentContext context, FileSystemProvider fs,
			Path dataModelLoc, Path containerLoc) {
		this.fs = fs;
		this.context = context;
		this.dataModelLoc = dataModelLoc;
		this.containerLoc = containerLoc;
	}
	
	public void serializeDataModel(DataModel dataModel) {
		
		OutputStream oStream = null;
		XMLStreamWriter xmlWriter = null;

		try {
			if (dataModelLoc != null && dataModel != null){
					
				if (fs != null) {
				
					// The parent folder is created first so the file can be created beneath it.
					fs.createFolder(dataModelLoc.dropLast(), true);
					oStream = new BufferedOutputStream(fs.createFile(dataModelLoc, true));
				} else{
					// Without a provider the path is opened as a local file, and no parent folder
					// is created.
					oStream = new BufferedOutputStream(new FileOutputStream(new File(dataModelLoc.asString())));
				}
				
				XMLOutputFactory xmlFactory = XMLOutputFactory.newInstance();
				xmlWriter = xmlFactory.createXMLStreamWriter(oStream);
				dataModel.write(xmlWriter);
				// The writer is closed here on success and may be closed again in the finally
				// block.
				xmlWriter.close();
				
			}
		} catch (Exception e) {
			
			if (log.isEnabled(Level.ERROR)){
				log.error("Cannot write the data model", e);
			}
			// Any failure, including folder creation or XML errors, is logged and rethrown as a
			// ComponentException.
			throw new ComponentException(new LocMsg(Messages.IO_EXCEPTION), e);
		} finally{
			
			// The stream is closed before the writer, and a failure closing the writer is only
			// logged, not thrown.
			IOUtils.close(oStream); // Flush, close, forget about them
			try {			
				if (xmlWriter != null)
					xmlWriter.close();
			} catch (XMLStreamException e) {
				
				if (log.isEnabled(Level.ERROR)){
					log.error("Cannot close Closeable: " + xmlWriter, e);
				}
			}
		}
	}
	
	/**
	 * Writes a new container at the container location holding the given bytes
	 * as the JSON entry "pointstatistics.json".
	 * @param value bytes of the JSON string to be persisted.
	 * @throws Exception error when trying to persist the container.
	 */
	public void writeContainer(byte[] value) throws Exception{
		if(containerLoc != null){
			// The container is named after the last path segment, so a/b/stats.zip gives
			// "stats.zip".
			String containerName = containerLoc.lastPart();
			WritableContainer newContainer = context.getContainerService().buildContainer(containerName, 
					new MetaData(new Tuple2("name", containerName)));

			// Set after a successful close, so the finally block closes the container only when
			// the try block failed before that point.
			boolean isClose = false;
			try{
				newContainer.open();
				
				//save point statistic JSON
				MetaData jsonMetaData = new MetaData(new Tuple2("mime-type", MimeType.APPLICATION_JSON.getMimeType()));
				ContainerEntry jsonFileEntry = new ContainerEntry("pointstatistics.json", jsonMetaData);
				OutputStream outputStream = newContainer.createEntry(jsonFileEntry);
				outputStream.write(value);
				outputStream.close();
				newContainer.close();
				
				isClose = true;
				fs.createFolder(containerLoc.dropLast(), true);
				
				// Runs after the container is closed, so the copy is taken from the closed
				// container.
				fs.createFile(newContainer.asReadableContainer().asInputStream(), containerLoc, true);

			}catch(IOException ioEx){
				if (log.isEnabled(Level.ERROR)){
					log.error(ioEx);
				}
				// Only IOException is wrapped here; other exceptions leave through the throws
				// clause unchanged.
				throw new ComponentException(new LocMsg(Messages.IO_EXCEPTION), ioEx);
			}
			finally{
				if(!isClose){
					IOUtils.close(newContainer);
				}
			}
		}// end if
	}
}
