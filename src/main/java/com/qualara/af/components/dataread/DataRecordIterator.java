/*
 * Reads records from a list of input locations one file at a time and hands them out through a
 * single pull iterator. The constructor expands each input into concrete files with scan, opens
 * the first one with nextParser and skips the configured start records. For each file,
 * createParserTuple opens a stream, adds decompression if needed, builds a parser by class name
 * and rebuilds the RecordConverter through onParserChange. hasNext applies the error threshold and
 * the record limit and moves on to the next file once the current one is used up. next converts
 * one raw record, and the current tuple, iterator and converter are shared state that only
 * nextParser replaces.
 */
package com.qualara.af.components.dataread;

import com.qualara.ae.datacompressordef.DataCompressorCodec;
import com.qualara.ae.datacompressordef.DataCompressorSetup;
import com.qualara.ae.datacompressordef.SplittableFileInputStream;
import com.qualara.ae.filesystem.FileSystemMeta;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.filesystem.FsInputStream;
import com.qualara.ae.iodatadef.parser.DataModelProvider;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.recordconverter.RecordConverter;
import com.qualara.af.components.dataread.i18n.Messages;
import com.qualara.analyticframework.api.exceptions.ComponentException;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;
import com.qualara.utilities.classloading.ClassLoadingUtils;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Also acts as an Observer; update expects the notification data to be a RecordParser and rebuilds
 * the converter from it.
 */
class DataRecordIterator implements Observer, RecordIterator, Closeable {

	private static final Logger log = Logger.getLogger(DataRecordIterator.class);
	
	/**
	 * to convert parsed record sources.
	 */
	private RecordConverter recordConverter;
	/**
	 * Starts as the context data model and is replaced by a file's explicit data model when one
	 * exists; because it is never reset, that model stays in force for later files that have none.
	 */
	private DataModel canonicalDataModel;
	/**
	 * Model reported by the current parser's delegate, or null when the delegate does not provide
	 * one.
	 */
	private DataModel parserDataModel;
	/**
	 * Counts every call to next, even one that returns null, and is compared with maxRecordsCount
	 * in hasNext; records skipped by advanceToFirstRecord are not counted.
	 */
	private long recordsCount = 0;

	/**
	 * Concrete file entries from scan, consumed one per nextParser call.
	 */
	private Iterator<InputData> inputDataLocations;

	/**
	 * Pair of parser wrapper and the stream it reads; both are closed before the next file is
	 * opened and again in close.
	 */
	private Tuple2<RecordParser, InputStream> currentParserTuple;
	/**
	 * Raw record iterator of the current parser; null when no file is open.
	 */
	private Iterator<Record> currentRecordIterator;
	private FileSystemProvider myFileSystemProvider;
	private DataModel myDataModel;
	
	/**
	 * Makes sure the start-record skip runs only once.
	 */
	private boolean _advanced = false;


	public DataRecordIterator(DataReadContext dataReadContext) {
		String location = null;

		// Assigned before anything else because createParserTuple and advanceToFirstRecord read
		// the context.
		this.dataReadContext = dataReadContext;

		this.myDataModel = dataReadContext.getDataModel();
		this.myFileSystemProvider = dataReadContext.getFileSystemProvider();

		try {
			this.canonicalDataModel = dataReadContext.getDataModel();
			List<InputData> scan = scan(dataReadContext.getFileSystemProvider(), dataReadContext.getInputs());
			inputDataLocations = scan.iterator();
			// Used as the divisor in getProgress.
			numParsers = scan.size();
			// Opens the first file; if scan found nothing, the iterator stays null and hasNext
			// simply reports no records.
			nextParser();
			advanceToFirstRecord();
		} catch (LocException le) {
			throw new ComponentException(le.getLocMsg(), le);
		} catch (RuntimeException e) {
			throw new ComponentException(new LocMsg(Messages.RUNTIME_EXCEPTION, e.getLocalizedMessage()), e);
		} catch (Exception e) {
			throw new ComponentException(new LocMsg(Messages.PATH_NOT_FOUND, location), e);
		}
	}

	/**
	 * Closes the open file and opens the next entry, returning true whenever an entry was taken,
	 * even if it produced no parser (a directory, a missing provider path or a negative end
	 * position); isNextRecordAvailable then keeps moving on.
	 */
	private boolean nextParser() {
		String location = null;
		boolean wasMore = false;

		if (currentParserTuple != null) {
			// The stream is closed before the parser.
			IOUtils.close(currentParserTuple._2(), currentParserTuple._1());
		}

		try {
			if (inputDataLocations.hasNext()) {
				// create next parser tuple (RecordParser, InputStream)
				InputData current = inputDataLocations.next();
				location = current.getLocation();

				// progressPart counts finished files and is not raised for the first file, so with
				// three files it is 2 while the third is read.
				if (currentParserTuple != null) {
					progressPart++;
				}

				// Also sets currentRecordIterator and the converter as side effects; both are null
				// when this returns null.
				currentParserTuple = createParserTuple(myFileSystemProvider, myDataModel, current.getLocation(), current);

				wasMore = true;
			} else {
				if (currentParserTuple != null) {
					IOUtils.close(currentParserTuple._2(), currentParserTuple._1());
				}
				// Clearing both fields makes next return null and lets close skip the stream.
				currentParserTuple = null;
				currentRecordIterator = null;
			}
		} catch (LocException le) {
			throw new ComponentException(le.getLocMsg(), le);
		} catch (RuntimeException e) {
			throw new ComponentException(new LocMsg(Messages.RUNTIME_EXCEPTION, e.getLocalizedMessage()), e);
		} catch (Exception e) {
			throw new ComponentException(new LocMsg(Messages.PATH_NOT_FOUND, location), e);
		}

		return wasMore;
	}

	/**
	 * Opens one location and picks the stream: through the provider a directory or missing path
	 * yields null, while with plain java.io a missing file throws; the stream is then given to the
	 * parser-building overload.
	 */
	private Tuple2<RecordParser, InputStream> createParserTuple(FileSystemProvider fileSystemProvider, DataModel dataModel, String location, InputData inputData)
			throws IOException, FileNotFoundException {
		Tuple2<RecordParser, InputStream> parserTuple = null;
		if (fileSystemProvider != null) {
			Path loc = new Path(location);
			if (fileSystemProvider.exists(loc)) {
				FileSystemMeta meta = fileSystemProvider.getMetaData(loc);
				if (!meta.isDir()) {
					FsInputStream is = null;
					String decompressorClass = inputData.getDecompressor();
					// A SeqParser input with no decompressor gets the sequence-file codec by
					// default.
					if (inputData.getDecompressor() == null
							&& inputData.getParser().equals("com.qualara.ae.seqparser.SeqParser")) {
						decompressorClass = "com.qualara.ae.datacompressor.codec.SequenceFileCompressor";
					}
					if (decompressorClass != null) {
						DataCompressorCodec deCompressor = ClassLoadingUtils.makeInstance(DataCompressorCodec.class,
								decompressorClass);
						Properties compressConfiguration = new Properties();
						try {
							is = fileSystemProvider.readFile(loc);
							// The codec reads the buffered provider stream and then supplies its
							// own decompressing stream, which replaces is.
							DataCompressorSetup setup = new DataCompressorSetup().getBuilder().setFilePath(loc.asString())
									.setFileSystemProvider(fileSystemProvider).setInputStream(new BufferedInputStream(is))
									.setConfiguration(compressConfiguration).build();
							deCompressor.init(setup);
							is = deCompressor.createInputStream();
						} catch (Exception e) {
							// Closes whichever stream is currently held, raw or decoded, before
							// reporting the failure.
							IOUtils.close(is);
							throw new ComponentException(
									new LocMsg(Messages.DATA_COMPRESSION_ERROR, e.getLocalizedMessage()), e);
						}
					} else {
						// endPos is set only on the uncompressed path, to the file size, and never
						// overrides a configured value.
						setEndPos(inputData, inputData.getParserConfiguration(), meta.getSize());
						is = fileSystemProvider.readFile(loc);
					}
					// A negative end position means nothing is parsed: the stream is closed and
					// null is returned.
					if (is.getEndPos() >= 0) {
						try {
							parserTuple = createParserTuple(fileSystemProvider, inputData, dataModel, is);
						} catch (LocException le) {
							IOUtils.close(is);
							throw le;
						} catch (Exception e) {
							IOUtils.close(is);
							throw new ComponentException(new LocMsg(Messages.RUNTIME_EXCEPTION, e.getLocalizedMessage()), e);
						}
					} else {
						IOUtils.close(is);
					}
				}
			}
		} else {
			File f = new File(location);
			if (!f.exists()) {
				throw new ComponentException(new LocMsg(Messages.PATH_NOT_FOUND, location));
			}
			setEndPos(inputData, inputData.getParserConfiguration(), f.length());
			BufferedInputStream is = new BufferedInputStream(new FileInputStream(f));
			try {
				parserTuple = createParserTuple(fileSystemProvider, inputData, dataModel, is);
			} catch (RuntimeException e) {
				IOUtils.close(is);
				throw e;
			}
		}

		if (parserTuple != null) {

			// start reading records
			currentRecordIterator = parserTuple._1().iterator();

			// A new parser means a new converter for this file's models and converter settings.
			onParserChange(parserTuple._1());
		} else {
			currentRecordIterator = null;
		}

		return parserTuple;
	}

	/**
	 * Stores endPos only when the key is absent; the value goes in as a boxed long, and the first
	 * parameter is not read.
	 */
	private void setEndPos(InputData in, Properties conf, long endPos) {
		if (!conf.containsKey("endPos")) {
			conf.put("endPos", endPos);
		}
	}

	/**
	 * Expands inputs: a file gives one entry and a directory gives one entry per direct child file
	 * whose name fully matches the pattern. For example, .*\.csv keeps a.csv but drops a.csv.bak.
	 * Inputs with a null location are skipped, and a missing path throws.
	 */
	List<InputData> scan(FileSystemProvider fileSystem, List<InputData> inData) {
		List<InputData> res = new ArrayList<InputData>();
		for (InputData in : inData) {
			String location = in.getLocation();
			String dataModelLocation = getDataModelLocation(fileSystem, in.getDataModelLocation());
			String regEx = in.getRegExp();
			Pattern pattern = null;
			// Expressions starting with glob: are not compiled, so directory children are not
			// filtered for them.
			if (regEx != null && !regEx.startsWith("glob:")) {
				try {
					pattern = Pattern.compile(regEx);
				} catch (PatternSyntaxException pse) {
					throw new ComponentException(new LocMsg(Messages.INVALID_REGEXP, regEx));
				}
			}

			if (location != null) {
				if (fileSystem != null) {
					// location as part of FileSystemProvider
					Path loc = new Path(location);
					// Metadata is requested before the existence check.
					FileSystemMeta meta = fileSystem.getMetaData(loc);
					if (fileSystem.exists(loc)) {
						if (!meta.isDir()) {
							// simple file (add as only 1 location) 
							res.add(new InputData(location, dataModelLocation, in.getParser(), in.getDecompressor(),
									regEx, in.getParserConfiguration(), in.getConverterConfiguration()));
						} else {
							// folder - add file locations
							List<Path> files = getFolderContent(fileSystem, loc);
							for (Path path : files) {
								FileSystemMeta info = fileSystem.getMetaData(path);
								// Only the provider branch leaves out .crc checksum files.
								if (!info.isDir() && !path.asString().endsWith(".crc")) {
									// expand locations (only files)
									if (pattern == null || pattern.matcher(info.getName()).matches())
										res.add(new InputData(path.asString(), dataModelLocation, in.getParser(),
												in.getDecompressor(), regEx, in.getParserConfiguration(),
												in.getConverterConfiguration()));
								}
							}
						}
					} else {
						throw new ComponentException(new LocMsg(Messages.PATH_NOT_FOUND, loc));
					}
				} else {
					// use standard java java.io.File
					File f = new File(location);
					if (f.exists()) {
						if (f.isDirectory()) {
							// folder - add file locations
							File[] files = f.listFiles();
							for (File ff : files) {
								if (!ff.isDirectory() && (pattern == null || pattern.matcher(ff.getName()).matches())) {
									res.add(new InputData(ff.getAbsolutePath(), dataModelLocation, in.getParser(),
											in.getDecompressor(), regEx, in.getParserConfiguration(),
											in.getConverterConfiguration()));
								}
							}
						} else {
							res.add(new InputData(location, dataModelLocation, in.getParser(), in.getDecompressor(),
									regEx, in.getParserConfiguration(), in.getConverterConfiguration()));
						}
					} else {
						throw new ComponentException(new LocMsg(Messages.PATH_NOT_FOUND, location));
					}
				}
			}

		}
		return res;
	}

	/**
	 * Detect files in folder
	 * 
	 * @param fileSystem
	 * @param physicalFolderPath
	 * @return List of {@link Path} for each file in folder
	 */
	private List<Path> getFolderContent(FileSystemProvider fileSystem, Path physicalFolderPath) {
		List<Path> paths = new ArrayList<Path>();

		List<Path> files = fileSystem.readFolder(physicalFolderPath);
		for (Path file : files) {
			paths.add(physicalFolderPath.concat(file));
		}

		return paths;
	}

	/**
	 * Keeps the model location only if it is an existing regular file; a directory or missing path
	 * silently becomes null.
	 */
	private String getDataModelLocation(FileSystemProvider fileSystem, String dataModelLocation) {
		String result = null;
		if (dataModelLocation != null) {
			if (fileSystem != null) {
				Path loc = new Path(dataModelLocation);
				FileSystemMeta meta = fileSystem.getMetaData(loc);
				if (fileSystem.exists(loc)) {
					if (!meta.isDir()) {
						result = dataModelLocation;
					}
				}
			} else {
				File f = new File(dataModelLocation);
				if (f.exists()) {
					if (!f.isDirectory()) {
						result = dataModelLocation;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Builds the parser named in the input and writes the context options into the input's own
	 * parser Properties, replacing earlier values. It buffers the stream and pairs the parser with
	 * either the explicit model or the context model.
	 */
	private Tuple2<RecordParser, InputStream> createParserTuple(FileSystemProvider fileSystemProvider, InputData inputData, DataModel dataModel,
			InputStream inputStream) throws FileNotFoundException {
		Tuple2<RecordParser, InputStream> parserTuple = null;
		Parser parser = ClassLoadingUtils.makeInstance(Parser.class, inputData.getParser());
		if (parser != null) {
			// parser initialization
			Properties parserConfiguration = inputData.getParserConfiguration();
			parserConfiguration.put("startRecord", dataReadContext.getStartRecord());
			parserConfiguration.put("maxRecordsCount", dataReadContext.getMaxRecordsCount());
			parserConfiguration.put("rawRecords", dataReadContext.isRawRecords());
			parserConfiguration.put("annotatedRecords", dataReadContext.isAnnotatedRecords());
			// A SplittableFileInputStream is passed on unwrapped, so the parser gets that exact
			// stream object.
			InputStream buf = inputStream instanceof SplittableFileInputStream?inputStream:new BufferedInputStream(inputStream);
			parser.init(buf, parserConfiguration);
			
			//converter initialization
			Properties converterConfiguration = inputData.getConverterConfiguration();
			
			// A model file named on the input takes precedence over the context model passed in.
			DataModel explicitDataModel = inputData.getDataModelLocation()!=null?readDataModel(fileSystemProvider, inputData.getDataModelLocation()):dataModel;
			
			parserTuple = new Tuple2<RecordParser, InputStream>(new RecordParser(parser, explicitDataModel, converterConfiguration), buf);
		} else {
			// When no parser is created, only a buffered stream is kept.
			parserTuple = new Tuple2<RecordParser, InputStream>(null, new BufferedInputStream(inputStream));
		}

		return parserTuple;
	}

	/**
	 * Without a provider the model file is read straight from disk; with one, a missing path gives
	 * null. The XML is read through fromXMLString with its second argument set to true.
	 */
	private DataModel readDataModel(FileSystemProvider fileSystemProvider, String dataModelLocation) throws FileNotFoundException {
		DataModel dataModel = null;
		Path path = new Path(dataModelLocation);
		if (fileSystemProvider == null || fileSystemProvider.exists(path)) {
			dataModel = new DataModel();
			dataModel.fromXMLString(IOUtils.stringify(fileSystemProvider != null ? fileSystemProvider.readFile(path) : new FileInputStream(dataModelLocation)), true);
		}
		return dataModel;
	}

	private float sumProgress;
	private int numParsers;
	private int progressPart;
	private DataReadContext dataReadContext = null;

	/**
	 * The error threshold is checked first and throws once exceeded (-1 turns it off). Then the
	 * record limit applies (-1 means unlimited): with a limit of 10, the eleventh call returns
	 * false even if records remain.
	 */
	@Override
	public boolean hasNext() {
		// invalid records check

		long readErrThreshold = dataReadContext.getReadErrThreshold();
		if (readErrThreshold > -1 && recordConverter != null && recordConverter.getTotalReadErrors() > readErrThreshold) {
			throw new ComponentException(new LocMsg(Messages.INVALID_RECORD_THRESHOLD, readErrThreshold));
		}

		// max count records check
		long maxRecordsCount = dataReadContext.getMaxRecordsCount();
		if (maxRecordsCount != -1) {
			if (recordsCount >= maxRecordsCount) {
				return false;
			}
		}

		return isNextRecordAvailable();
	}

	/**
	 * Skips startRecord raw records across file boundaries, because isNextRecordAvailable can
	 * switch files; skipped records are not converted and not counted.
	 */
	private void advanceToFirstRecord() {
		if (!_advanced) {
			_advanced = true; //use flag to avoid recursive advancing
			long startRecord = dataReadContext.getStartRecord();
			// advance to startRecord
			for (int currentRecord = 0; startRecord > 0 && currentRecord < startRecord && isNextRecordAvailable(); currentRecord++) {
				// advance
				currentRecordIterator.next();
			}
		}
	}

	/**
	 * When the current iterator is empty or null, opens the next file and calls hasNext again, so
	 * the threshold and limit checks run again. Files that give no records are skipped by
	 * recursion, one level per file.
	 */
	private boolean isNextRecordAvailable() {
		// check current parser
		if (currentRecordIterator != null && currentRecordIterator.hasNext()) {
			return true; // current parser has next record
		} else {
			// get next valid parser
			if (nextParser()) {
				// retry with new parser iterator
				return hasNext();
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Record next() {
		Record rec = null;
		if (currentRecordIterator != null && currentRecordIterator.hasNext()) {
			rec = recordConverter.process(currentRecordIterator.next());
		}
		recordsCount++;
		return rec;
	}

	@Override
	public float getProgress() {
		// current parser calculation
		if (currentParserTuple != null) {
			// This reduces to sumProgress = progressPart + parser progress. With 4 files, on the
			// third file at 0.5 the result is 2.5 / 4 = 0.625; once no file is open, the last
			// value is kept.
			sumProgress += progressPart + currentParserTuple._1().getProgress() - sumProgress;
		}
		return sumProgress / numParsers;
	}

	@Override
	public void update(Observable observable, Object data) {
		onParserChange((RecordParser) data);
	}

	/**
	 * An explicit model overrides the canonical one, and the new converter maps from the parser's
	 * own model using this file's converter configuration.
	 */
	private void onParserChange(RecordParser dataParser) {

		this.parserDataModel = getDataModel(dataParser);

		DataModel explicitDataModel = dataParser.getExplicitDataModel();// explicit dataModel has precedence to parser
																		// datamodel
		if (explicitDataModel != null) {
			canonicalDataModel = explicitDataModel;
		}

		this.recordConverter = new RecordConverter(canonicalDataModel, parserDataModel,
				dataParser.getConverterConfiguration());
	}

	private DataModel getDataModel(Parser parser) {
		return (parser instanceof DataModelProvider) ? ((DataModelProvider) parser).getDataModel() : null;
	}

	DataModel getParserDataModel() {
		return parserDataModel;
	}

	/**
	 * Wraps a parser and carries the per-file converter settings and explicit model that
	 * onParserChange reads; parsing calls go straight to the delegate.
	 */
	private final static class RecordParser implements Parser, Closeable, DataModelProvider {

		private Parser delegate;
		private Properties converterConfiguration;
		private DataModel explicitDataModel;

		private RecordParser(Parser parser, DataModel explicitDataModel, Properties converterConfiguration) {
			this.delegate = parser;
			this.converterConfiguration = converterConfiguration;
			this.explicitDataModel = explicitDataModel;
		}

		@Override
		public Iterator<Record> iterator() {
			return delegate.iterator();
		}

		@Override
		public void init(InputStream inputStream, Properties parserConfiguration) {
			delegate.init(inputStream, parserConfiguration);
		}

		@Override
		public float getProgress() {
			return delegate.getProgress();
		}

		@Override
		public String getName() {
			return delegate.getName();
		}

		private Properties getConverterConfiguration() {
			return this.converterConfiguration;
		}

		@Override
		public DataModel getDataModel() {
			return (delegate instanceof DataModelProvider) ? ((DataModelProvider) delegate).getDataModel() : null;
		}

		private DataModel getExplicitDataModel() {
			return explicitDataModel;
		}

		/**
		 * Always reports no metadata.
		 */
		@Override
		public Properties getMetaData() {
			return null;
		}

		@Override
		public void close() throws IOException {
			// Only a Closeable delegate is closed; others need no cleanup here.
			if (delegate instanceof Closeable) {
				IOUtils.close((Closeable) delegate);
			}
		}

	}

	/**
	 * Closes the open stream and parser, if any, and logs the number of records produced at debug
	 * level.
	 */
	@Override
	public void close() throws IOException {
		if (currentParserTuple != null && currentParserTuple._2() != null) {
			// close current stream and parser
			IOUtils.close(currentParserTuple._2(), currentParserTuple._1());
		}
		if (log.isEnabledFor(Level.DEBUG)) {
			log.debug("Total records produced: " + recordsCount);
		}
	}

	DataModel getCanonicalDataModel() {
		return canonicalDataModel;
	}

}
