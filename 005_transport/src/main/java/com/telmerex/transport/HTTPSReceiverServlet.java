/*
 * Accepts multipart uploads into a configured incoming folder and, over GET, lists, batches,
 * returns or deletes files in that folder. init reads the folder and a per-file size limit from
 * the /Deployer/HTTPSReceiver configuration section, and can start the Deployer inside the same
 * process; destroy stops the Deployer and closes the storage manager factory. doPost goes to
 * handleUpload, while doGet picks list, batch or single-file handling from the request parameters.
 * handleBatch and handleNotification resolve each name against incomingFolder and check it with
 * isInIncomingFolder before reading or deleting. incomingFolder and maxSize are set once in init
 * and then shared by every request.
 */
package com.telmerex.transport;

import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;
import com.telmerex.configuration.ConfigurationHelper;
import com.telmerex.deployer.Deployer;
import com.telmerex.distribution.deployer.DeployerTransaction;
import com.telmerex.storage.StorageManagerFactory;
import com.telmerex.transport.transaction.summary.DeployerSummaryBatch;
import com.telmerex.util.FileExtensionFilter;
import com.telmerex.util.FileUtils;
import com.telmerex.util.JAXBUtil;
import com.telmerex.util.StringUtils;
import com.telmerex.util.TCMURI;
import com.telmerex.util.URIUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBException;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HTTPSReceiverServlet extends HttpServlet {
	private static final long serialVersionUID = 3583118459271977687L;	
	private static Logger log = LoggerFactory.getLogger(HTTPSReceiverServlet.class);
	private static final String PARAM_TRANSACTION_ID = "transactionid";
	private static final String PARAM_FILENAME = "fileName";
	private static final String PARAM_ACTION = "action";
	private static final String PARAM_EXTENSION = "extension";
	private static final String PARAM_BATCH_FILES = "batchFiles";
	private static final String CONTENT_TYPE_TEXT_PLAIN = "text/plain";
	private static final String CONTENT_TYPE_TEXT_XML = "text/xml";	
    /**
     * Root for every upload, listing, read and delete; taken from the Location attribute in init.
     */
    private String incomingFolder;
    /**
     * Per-file limit in bytes passed to ServletFileUpload.setFileSizeMax; taken from the MaxSize
     * attribute.
     */
    private long maxSize;
    
    /* (non-Javadoc)
     * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
     */
    @Override
    public void init(ServletConfig servletConfig) throws ServletException {
    	super.init(servletConfig);
    	Configuration deployerConfiguration = Deployer.getConfiguration();
    	// Null when the section is absent, which makes init fail in the else branch below.
    	Configuration receiverConfiguration = ConfigurationHelper.getConfiguration(deployerConfiguration, "/Deployer/HTTPSReceiver");
    	
    	if(receiverConfiguration != null)
    	{
    		try
    		{
    			this.incomingFolder = receiverConfiguration.getAttribute("Location");
    			this.maxSize = receiverConfiguration.getAttributeAsLong("MaxSize");
    			
    			// Defaults to false; when true, the storage manager configuration is loaded first
    			// so that it is ready before the Deployer starts.
    			if(receiverConfiguration.getBooleanValue("InProcessDeploy", false))
    			{
    				log.info("Forcing StorageManager initialization");
    				StorageManagerFactory.getConfiguration();
    			
    				log.info("Starting Deployer service");
    				Deployer.getInstance().start();
    			}    			
    		}
    		catch(ConfigurationException cex)
    		{
    			throw new ServletException("Unable to configurate HttpsReceiverServlet, invalid configuration", cex);
    		}
    	}
    	else
    	{
    		throw new ServletException("Unable to configurate HttpsReceiverServlet, invalid configuration");
    	}
    }
    
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		handleUpload(response, request);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String transactionIdString = request.getParameter(PARAM_TRANSACTION_ID);
		String requestedFile =request.getParameter(PARAM_FILENAME);
		String action = request.getParameter(PARAM_ACTION);
		String listExtension = request.getParameter(PARAM_EXTENSION);
		String batchFiles = request.getParameter(PARAM_BATCH_FILES);
		
		// Action is matched case-insensitively; a list or batch action without its extension or
		// batchFiles parameter falls through to the single-file branches.
		if(StringUtils.isNotEmpty(action)&&StringUtils.isNotEmpty(listExtension)&&action.equalsIgnoreCase("list"))
		{
			handleList(listExtension, response);
		}
		else if(StringUtils.isNotEmpty(action)&&StringUtils.isNotEmpty(batchFiles)&&action.equalsIgnoreCase("batch"))
		{			
			handleBatch(batchFiles, response);
		}
		else 
		{
			// transactionid wins over fileName and passes a null action, so a request by
			// transaction id can never remove a file.
			if(StringUtils.isNotEmpty(transactionIdString)) {
				handleNotification(false, null, transactionIdString, response);
			}
			else if(StringUtils.isNotEmpty(requestedFile))
			{
				// The action is passed on here, so fileName plus action=remove deletes the file
				// instead of returning it.
				handleNotification(true, action, requestedFile, response);			
			}
			else
			{
				// With no usable parameters, only a plain-text banner is returned.
				PrintWriter out = response.getWriter();
				response.setContentType(CONTENT_TYPE_TEXT_PLAIN);
				out.println("Telmerex HTTP Upload and Responder Servlet");
				out.close();
			}
		}
	}	
	
	public void destroy()
	{
		// Called unconditionally, whether or not init started the Deployer.
		Deployer.getInstance().stop();
		StorageManagerFactory.closeStorageManagerFactory();
		super.destroy();
	}
	
	/**
	 * Handle a batch request to pickup multiple state information transaction files at once
	 * 
	 * @param requestedFiles
	 * @param response
	 * @throws IOException
	 */
	private void handleBatch(String requestedFiles, HttpServletResponse response) throws IOException
	{
		DeployerSummaryBatch batch = new DeployerSummaryBatch();
		// Names are separated by semicolons, so "a.state.xml;b.state.xml" yields two entries;
		// names that are missing or outside the folder are skipped silently.
		String[] stateFiles = requestedFiles.split(";");
		for(String stateFile : stateFiles)
		{
			File notificationFile = new File(incomingFolder, stateFile);
			if(isInIncomingFolder(notificationFile) && notificationFile.exists())
			{
				try
				{
					String stateContent = FileUtils.readFile(notificationFile);
					// A null unmarshal result is left out of the batch rather than added as an
					// empty entry.
					DeployerTransaction transaction = JAXBUtil.unmarshalFromString(DeployerTransaction.class, stateContent);
					if(transaction != null)
					{
						batch.addTransaction(transaction);
					}
				}
				catch(IOException ioex)
				{
					log.debug("Unable to read requested file for batch, skipping read: {}", stateFile);
				}
			}
		}
		
		try
		{
			// The batch is marshalled even when no file matched; on JAXBException only a log entry
			// is made and the body stays empty.
			String batchXml = JAXBUtil.marshalToString(batch);
			PrintWriter out = response.getWriter();
			out.print(batchXml);
            out.close();
		}
		catch(JAXBException jaxbException)
		{
			log.error("Unable to ouput batch state files", jaxbException);
		}
	}
	
	/**
	 * Handles request to list the existence of files in the incoming folder that match the supplied filter
	 * @param extension
	 * @param response
	 * @throws IOException
	 */
	private void handleList(String extension, HttpServletResponse response) throws IOException
	{
		PrintWriter out = response.getWriter();
		try
		{			
			File incomingFileLocation = new File(this.incomingFolder);
			log.debug("Retrieving list of files from location: {} with extension{} ", this.incomingFolder, extension);
			// listFiles returns null when the folder is missing or unreadable, which is turned
			// into an empty array so the response is just empty.
			File[] files = incomingFileLocation.listFiles(new FileExtensionFilter(extension));
			if(files == null)
			{
				files = new File[0];
			}
			log.debug("Found {} files in folder {}", files.length, this.incomingFolder);
			for(File foundFile : files)
			{
				// Each name is followed by a colon, so two matches give "a.zip:b.zip:" including
				// the trailing colon.
				out.append(foundFile.getName()).append(":");
			}
		}
		finally
		{
			out.close();
		}
	}
	
	/**
	 * Receives a content upload and saves it to a temporary location where it can be picked up by the Telmerex 
	 * content deployer service
	 * 
	 * @param response
	 * @param request
     * @throws IOException 
     * @throws ServletException 
	 */
	private void handleUpload(HttpServletResponse response, HttpServletRequest request) throws ServletException, IOException
	{
		PrintWriter out = response.getWriter();
		response.setContentType(CONTENT_TYPE_TEXT_PLAIN);
		// The banner is written before parsing, so it precedes the body even when the size limit
		// is exceeded.
		out.println("Telmerex HTTP Upload Servlet");
		
		boolean isMultipart = ServletFileUpload.isMultipartContent(request);
		if(isMultipart)
		{
			try
	        {
	        	File incomingFolderFile = new File(this.incomingFolder);
	        	// The folder must exist because it also serves as the temp repository for the file
	        	// item factory.
	        	incomingFolderFile.mkdirs();
	        	
	        	// A threshold of 0 makes every item spill to a temporary file in the incoming
	        	// folder instead of being kept in memory.
	        	FileItemFactory factory = new DiskFileItemFactory(0, incomingFolderFile);
	        	ServletFileUpload upload = new ServletFileUpload(factory);
	        	upload.setFileSizeMax(this.maxSize);
	
	        	List<FileItem> items = upload.parseRequest(request); 
	        	
	        	for(FileItem item : items)
	        	{
	        		// File.getName only strips separators of the server's platform, so on Unix a
	        		// client path like "C:\pkg\a.zip" survives whole and is cut to "a.zip" by the
	        		// backslash check.
	        		String fileName = new File(item.getName()).getName();
	        		if(fileName.contains("\\"))
	        		{
	        			log.info("Compatibility mode detected for transport packge: {}", fileName);
	        			fileName = fileName.substring(fileName.lastIndexOf("\\") + 1, fileName.length());
	        		}
	        		log.info("Persisting received TransportPackage: {}", fileName);
	        		item.write(new File(this.incomingFolder, fileName));
	        	}
	        }
			catch (FileUploadBase.FileSizeLimitExceededException exLimit) 
			{
	            log.error("TransportPackage size limit was exceeded for transaction");	            
	            // parseRequest throws before the loop runs, so no item of this request is written;
	            // the servlet answers 413 instead of throwing.
	            response.setStatus(HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE);
	        }
	        catch (FileUploadException ex) 
	        {
	            log.error("Error reading or saving transport package", ex);
	            throw new ServletException("Error reading or saving transport package", ex);
	        }
	        catch (Exception ex) 
	        {
	            log.error("Error reading or saving transport package", ex);
	            throw new ServletException("Error reading or saving transport package", ex);
	        }			
		}	
	}
	
	/**
	 * Returns or removes the notification file located based on the transaction id or file name
	 * 
	 * @param requestState
	 * @param action
	 * @param requestedItem
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	private void handleNotification(boolean requestState, String action, String requestedItem, HttpServletResponse response) throws ServletException, IOException
	{
		TCMURI transactionId = null;
		try
		{
			// A value that does not parse as a TCM URI leaves transactionId null, and the raw
			// value is then used as the file name.
			transactionId = new TCMURI(requestedItem);
		}
		catch(ParseException pex)
		{
			log.debug("transactionid parameter did not contain a TCM URI string: {} processing as normal file request", requestedItem);
		}
		
		boolean compatibilityMode = false;
		String fileName = null;
		// Three cases: a fileName that parses as a URI maps to its safe name plus ".state.xml"; a
		// transactionid that parses maps to ".xml" and turns on compatibility mode; anything else
		// is used verbatim.
		if(requestState&&transactionId!=null)	
		{		
			fileName = URIUtils.createFileSafeName(transactionId)+".state.xml";	 
		}
		else				
		{			
			if(transactionId!=null)
			{
				fileName = URIUtils.createFileSafeName(transactionId)+".xml";
				compatibilityMode = true;	
			}
			else
			{
				fileName = requestedItem;
			}			
		}
		
		File notificationFile = new File(this.incomingFolder, fileName);
		if(isInIncomingFolder(notificationFile) && notificationFile.exists())
		{
			log.debug("File found at "+notificationFile.getAbsolutePath()+" for "+requestedItem);
			// Compared case-sensitively, unlike the list and batch actions in doGet.
			if(StringUtils.isNotEmpty(action)&&action.equals("remove"))
			{
				log.info("Removed file at {}", notificationFile.getAbsoluteFile());
				notificationFile.delete();
			}
			else
			{
				response.setContentType(CONTENT_TYPE_TEXT_XML);
				PrintWriter out = response.getWriter();
				out.print(FileUtils.readFile(notificationFile));
				out.close();
			
				// After the .xml content is sent, both it and the matching .state.xml are deleted,
				// so a repeat request for the same transaction gets the no-content reply.
				if(compatibilityMode)
				{				
					File stateNotificationFile = new File(this.incomingFolder, URIUtils.createFileSafeName(transactionId)+".state.xml");
					
					stateNotificationFile.delete();	
					notificationFile.delete();
				}
			}
		}
		else
		{
			log.trace("No file found at "+notificationFile.getAbsolutePath()+" for "+requestedItem);
			// Reports a missing or out-of-folder file through sendError with status 204 rather
			// than an empty 200.
			response.sendError(HttpServletResponse.SC_NO_CONTENT, "No file found for "+requestedItem);
		}
	}
	
	private boolean isInIncomingFolder(File file) throws IOException
	{
		// Resolving "." yields the folder's canonical path, so relative segments and symbolic
		// links in the configured location are resolved first.
		String base = new File(this.incomingFolder, ".").getCanonicalPath();
		String path = file.getCanonicalPath();
		// A separator is appended so that a sibling sharing the prefix does not pass: with base
		// /data/in, the path /data/in2/x fails because it does not start with "/data/in/", and the
		// folder itself fails too.
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
}
