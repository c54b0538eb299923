require 'base64'

# Sends the architecture diagrams measure of the asked resource as a PNG image.
class Api::ImageController < Api::RestController

  def index
    resource = Project.by_key(params[:resource])
    return not_found('Unknown resource') unless resource
    return access_denied unless has_role?(:user, resource)
    measure = resource.last_snapshot && resource.last_snapshot.measure('arch-diagrams')
    if measure && measure.data
      send_data Base64.decode64(measure.data), :type => 'image/png', :disposition => 'inline'
    else
      render :nothing => true, :status => 404
    end
  end

end
